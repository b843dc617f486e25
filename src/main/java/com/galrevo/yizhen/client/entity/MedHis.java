package com.galrevo.yizhen.client.entity;

/**
 * @Description: 化验单日期下的用药记录（medhis 数组中的元素）
 */
public class MedHis {
	public String medname;
	/**
	 * "start", "ongoing" or "finish": whether the medicine started, continued or stopped around
	 * this test date.
	 */
	public String progress;
	/**
	 * 用药第几周
	 */
	public int week;

	public String getMedname() {
		return medname;
	}

	public String getProgress() {
		return progress;
	}

	public int getWeek() {
		return week;
	}
}
