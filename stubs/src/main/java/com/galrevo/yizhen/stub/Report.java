package com.galrevo.yizhen.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An uploaded lab report (ltr) of the stand-in: its pictures and, once recognised, its test
 * date, hospital and indicator values. Recognition is not rebuilt: ltr/create stores a report
 * IN_PROGRESS, and tests move reports on with ReportStore.recognise / fail (or add them so).
 */
public class Report {

	public static final int IN_PROGRESS = 0;
	public static final int RECOGNISED = 1;
	public static final int FAILED = 2;

	/** A picture of the report: name of the stored image and its "w*h". */
	public static class Pic {
		public final String name;
		public final String info;

		Pic(String name, String info) {
			this.name = name;
			this.info = info;
		}
	}

	public final int id;
	public final String uid;
	public final long createTime;
	public int status = IN_PROGRESS;
	/** 0 a lab report, 1 an ultrasound (B超) report. */
	public int type;
	/** "yyyy-MM-dd" once recognised, else "". */
	public String testtime = "";
	public String hosname = "";
	/** Why recognition failed and what to do, for FAILED reports. */
	public String reason = "";
	public String suggest = "";
	public final List<Pic> pics = new ArrayList<Pic>();
	/** Indicator key → value, for RECOGNISED lab reports. */
	public final Map<String, Double> values = new LinkedHashMap<String, Double>();
	/** Whether the user has seen it in the lab table (v2/indicator/viewedStatus). */
	public boolean viewed;

	Report(int id, String uid, long createTime) {
		this.id = id;
		this.uid = uid;
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		return "Report[id=" + id + ", uid=" + uid + ", status=" + status + ", testtime=" + testtime
				+ ", hosname=" + hosname + ", values=" + values + "]";
	}
}
