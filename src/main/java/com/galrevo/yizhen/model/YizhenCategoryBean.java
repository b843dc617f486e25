/*
 * Holds a result string and a list of message items reused from YizhenMessageHomeBean.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class YizhenCategoryBean {
	public String res;
	public List<YizhenMessageHomeBean.MessageItem> data;
}
