/*
 * Holds a result string and a list of counsel messages, each with id, content, creation time, a
 * sender type and a fromMe flag.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class YizhenCounselBean {
	public String res;
	public List<CounselBean> data;
	
	public class CounselBean{
		public int id;
		public int type;  //1：患者 2：医生
		public String content;
		public String createTime;
		public boolean fromMe;
		
		/**
		 * The argument order differs from the field order: content, time and fromMe come first,
		 * then id and type.
		 */
		public CounselBean(String content, String createTime, boolean fromMe,int id,int type) {
			super();
			this.content = content;
			this.createTime = createTime;
			this.fromMe = fromMe;
			this.id = id;
			this.type = type;
		}
		
		
	}
}
