/*
 * Holds a result string and a list of live discussion messages, each with its creator, content,
 * type, flags for doctor or assistant senders, and the id and name of the replied-to creator.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class LiveDiscussListBean {
	public String res;
	public List<LiveDisBean> data;
	
	public class LiveDisBean{
		public int id;
		public String createTime;
		public int creatorId;
		public String content;
		public boolean sendByDoctor;
		public int type;
		public String creatorAvatar;
		public String creatorName;
		public boolean sendByAssistant;
		public int replyCreatorId;
		public String replyCreatorName;
	}
}
