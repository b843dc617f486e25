/*
 * In-progress record with the same picture and createtime fields as the failure record, plus
 * hosname.
 */
package com.galrevo.yizhen.client.entity;

/**
 * @Description: 血常规进度记录
 */
public class LTRProgressItem {
    public int id;
    public String pic;
    public String picinfo;
    public String picthumb;
    public String createtime;
    public String hosname;
}
