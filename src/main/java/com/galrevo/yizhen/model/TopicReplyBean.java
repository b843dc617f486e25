/*
 * Holds a result string and a list of replies that use TopicDetailBean's nested reply type.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class TopicReplyBean {
	public String res;
	public List<TopicDetailBean.TopicDataItem.ReplyData> data;
	
}
