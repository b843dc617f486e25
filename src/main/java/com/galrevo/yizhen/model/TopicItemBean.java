/*
 * Holds a result string and a list of topic summaries. Its TopicDataItem matches TopicDetailBean's
 * version without the reply list and the liked and collected flags, and the two are distinct types
 * that can't be assigned to each other.
 */
package com.galrevo.yizhen.model;

import java.io.Serializable;
import java.util.List;

public class TopicItemBean {
	public String res;
	public List<TopicDataItem> data;
	
	public class TopicDataItem implements Serializable{
		public class AttachData implements Serializable{
			public int id;
			public int type;  //0：图片，1：音频，2：视频
			public String url;
		}
		
		public class TagsData implements Serializable{
			public int id;
			public String name;
		}
		public String content;
		public List<AttachData> attachmentList;
		public int id; //话题编号
		public String createTime;	    //创建时间
		public String updateTime;	//更新时间
		public String creatorName; //用户姓名
		public String creatorAvatar; //用户头像
		public int creatorId;	//创建者ID
		public int likes; //赞的数量
		public List<TagsData> tags; //标签列表
		public int replyAmount; //回复数量
	}
}
