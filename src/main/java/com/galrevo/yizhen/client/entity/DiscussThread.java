package com.galrevo.yizhen.client.entity;

/**
 * Unset int flags read as 0, matching the DEFAULT:0 noted on them.
 */
public class DiscussThread {
    public String title;    //"贴子主题" STRING
    public String createtime;   //"创建时间" STRING
    public int follownum;   //"跟帖数" POSITIVE_INTEGER
    public int mainid;  //"我的主贴id" PRI KEY
    public int photoflag;   //"以后兼容多张照片显示" DEFAULT:0
    public int topflag; //"置顶标志" DEFAULT:0
    public String patientname;  //"发贴人" STRING
}
