package com.galrevo.yizhen.client.entity;

public class ThreadEntity 
{
    public int      follownum;      //整体贴子的跟帖数
    public String   text;           //整体贴子正文信息
    public String   title;          //贴子主题
    public String   createtime;     //创建时间
    public String   patientimg;     //病人头像
    public String   patientname;    //病人名称
    /**
     * photoarr stays null, not empty, when never assigned.
     */
    public String[] photoarr;    //记录主贴的图片
    
}
