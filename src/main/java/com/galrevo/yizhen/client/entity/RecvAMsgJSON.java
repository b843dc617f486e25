package com.galrevo.yizhen.client.entity;

public class RecvAMsgJSON 
{
    public int      id; //"问答ID" POSITIVE_INTEGER
    /**
     * Here createtime is the first reply's time, while in RecvMsgJSON it is the last.
     */
    public String   createtime; //"第一次回复问答的创建时间" DATETIME
    public String   a;  //"问答回复" STRING
}
