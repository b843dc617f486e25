/*
 * One report: its date, IndexDetails keyed by string, LTRSuccessItem and MedHis arrays, hospital
 * name and an isViewedByMe string.
 */
package com.galrevo.yizhen.client.entity;

import java.util.Map;

/**
 * @Description: 血常规详情
 */
public class IndicatorDetailsItem {
    public String date;
    public Map<String, IndexDetails> map;
    public LTRSuccessItem[] ltr;
    public MedHis[] medhis;
    public String hospitalName;
    public String isViewedByMe;
}
