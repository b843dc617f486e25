/*
 * Holds a result string and a list of medical records, each with id, name, start and end times,
 * and an int named mid.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class YizhenMedicalRecordsListBean {

	public String res;

	public List<YizhenMedicalRecordsBean> data;

	public class YizhenMedicalRecordsBean {

		public int id;

		public String name;

		public String endTime;

		public String startTime;

		public int mid;
	}
}
