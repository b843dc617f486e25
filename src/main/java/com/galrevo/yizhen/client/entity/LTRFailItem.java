/*
 * Failure record: picture strings, times kept as strings, plus suggest and content text.
 */
package com.galrevo.yizhen.client.entity;

/**
 * @Description: 血常规失败记录
 */
public class LTRFailItem {
    public int id;
    public String pic;
    public String picinfo;
    public String picthumb;
    public String createtime;
    public String suggest;
    public String content;
    public String testtime;
}
