/*
 * Wraps one topic's full detail under a result string: its content, attachments, tags, like and
 * collect state, reply count and the list of replies. The attachment, reply and tag types are
 * nested inside TopicDataItem, and ReplyData reuses AttachData for its own attachment list.
 * TopicReplyBean refers to ReplyData by this nested name.
 */
package com.galrevo.yizhen.model;

import java.io.Serializable;
import java.util.List;

public class TopicDetailBean {
	public String res;
	public TopicDataItem data;
	
	public class TopicDataItem implements Serializable{
		public class AttachData implements Serializable{
			public int id;
			public int type;  //0：图片，1：音频，2：视频
			public String url;
		}
		
		/**
		 * TopicReplyBean's data list also holds entries of this type, so a field change here
		 * affects both.
		 */
		public class ReplyData implements Serializable{
			public int id;
			public int topicId; //话题id
			public String createTime;
			public int creatorId; //回复者id
			public String creatorName; //回复者姓名
			public String creatorAvatar;//回复者头像
			public String content; //回复内容
			public String quoteCreator; //被引用的评论的所有者
			public String quoteContent; //被引用的评论内容
			public List<AttachData> attachmentList; //附件列表
			public int replyId; //回复的主评论id
			public int likes; //赞的数量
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
		public boolean isLiked; //是否已点赞
		public int replyAmount; //回复数量
		public boolean isCollected;//是否已收藏
		public List<ReplyData> replyList;
	}
}
