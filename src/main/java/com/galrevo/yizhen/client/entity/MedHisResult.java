package com.galrevo.yizhen.client.entity;

import java.util.List;

/**
 * @Description: 用药历史列表（emr/medicinemanagement/list）
 */
public class MedHisResult {
    public List<MedHisItem> list;
}
