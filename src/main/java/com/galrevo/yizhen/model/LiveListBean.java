/*
 * Holds a result string and a list of live sessions. Each entry has the same fields as
 * LiveDetailBean.DetailBean but is a separate type, so one can't be assigned to the other.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class LiveListBean {
	public String res;
	public List<LiveBean> data;
	
	public class LiveBean{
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
