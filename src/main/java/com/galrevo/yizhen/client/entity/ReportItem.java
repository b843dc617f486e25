/*
 * Current record summary: a res code, disease and medicine lists, four unviewed counters, and the
 * latest done date as a string.
 */
package com.galrevo.yizhen.client.entity;

import java.util.List;

/**
 * 当前病历信息详情
 */
public class ReportItem {
    public int res;
    public List<DiseaseDetailList> diseaseDetailList;
    public int unviewedFailCount;
    public int unviewedDoingCount;
    public int unviewedDoneCount;
    public int unviewedMsgCount;
    public String latestDoneLtrDate;
    public List<MedicineInfo> medicineInfoList;
}
