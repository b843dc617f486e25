/*
 * Success record, Serializable so it can be written out whole; adds type and testtime to the
 * progress fields.
 */
package com.galrevo.yizhen.client.entity;

/**
 * @Description: 血常规成功记录
 */
public class LTRSuccessItem implements java.io.Serializable {
    public int id;
    public String pic;
    public String picinfo;
    public String picthumb;
    public String createtime;
    public String hosname;
    public int type;
    public String testtime;
}
