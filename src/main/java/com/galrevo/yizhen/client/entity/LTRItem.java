package com.galrevo.yizhen.client.entity;

public class LTRItem implements java.io.Serializable
{
    public int      id; 
    public String   hosname; //检测医院名称
    public String[] category;//检测类别
    public String[] pics;    //检测图片名 格式类似1/1/qqqqA232wqf.jpg
    public String[] picthumb;//检测图片的缩略图名
    /**
     * When present, picinfo is a single string of array indices such as "1 2", not an int array.
     */
    public String   picinfo; //存在的话为数组下标"1 2"
    public String   createtime;//"YYYY-MM-DD HH:MM:SS"
    public String   testtime;   //检测时间, 存在这个字段的话上面createtime和updatetime都是DATETIME类型
        
}
