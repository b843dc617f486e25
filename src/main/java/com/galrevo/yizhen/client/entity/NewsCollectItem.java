/*
 * Saved article entry with q, a and source texts and integer iscollect and readnum; relatedqueid
 * is a string even though id is an int.
 */
package com.galrevo.yizhen.client.entity;

/**
 * @Description: 收藏的资讯
 */
public class NewsCollectItem {
    public int id;
    public String author;
    public String authorimg;
    public String authorintroduction;
    public String publishdate;
	public String shareurl;
	public String q;
	public String a;
	public String source;
	public int iscollect;
	public String relatedqueid;
	public int readnum;
	public String articleimg;
}
