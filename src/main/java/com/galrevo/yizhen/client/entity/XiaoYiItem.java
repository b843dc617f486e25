/*
 * Article entry shaped like NewsCollectItem, but carrying content, author_detail and tag_set
 * instead of answer, source and related id.
 */
package com.galrevo.yizhen.client.entity;

/**
 * @Description: 小医学问题
 */
public class XiaoYiItem {
	public String articleimg; 
	public String author;
	public String authorimg;
	public String author_detail;
	public String publishdate;
	public String content;
	public int id;
	public String shareurl;
	public String q;
	public int iscollect;
	public int readnum;
	public String tag_set;
}
