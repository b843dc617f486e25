package com.galrevo.yizhen.client.entity;

public class RecvMsgJSON 
{
    public int      id; //"问答ID" POSITIVE_INTEGER
    public String   createtime; //"最后一次回复问答的创建时间" DATETIME
    public String   q;  //"问题" STRING
    public String   img;//问答快捷查看的图像
    /**
     * The replies to this question; stays null when never assigned.
     */
    public RecvAMsgJSON[] alist;
}
