package com.galrevo.yizhen.client.entity;

public class ThreadFollow 
{
    public String     followtext;     //贴子正文信息    
    public String     createtime;     //创建时间
    public String     followname;     //病人名称 
    public String[]     followphoto;     //跟帖图片
    public String         patientimg;     //病人头像
    public String         patientname;     //病人名称
    /**
     * followfloor and floornum both hold the floor, one as a String and one as an int.
     */
    public String         followfloor;     //楼层（//floor in the complete question thread）
    public int         floornum;     //楼层（//floor in the complete question thread）
    public int         followid;
}
