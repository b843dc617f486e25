/*
 * Wraps one live session's details under a result string: title, intro, tag, start time, the
 * doctor's profile fields, and the attend count with attended and closed flags.
 */
package com.galrevo.yizhen.model;

public class LiveDetailBean {
	public String res;
	public DetailBean data;
	
	public class DetailBean{
		public int id;
		public String title;
		public String intro;
		public String tag;
		public String startTime;
		public String doctorName;
		public long doctorId;
		public String doctorIntro;
		public String doctorAvatar;
		public String doctorIntroLink;
		public int attends; //关注数
		public boolean hasAttend; //是否已关注
		public boolean hasClosed; //是否已结束
	}
	
}
