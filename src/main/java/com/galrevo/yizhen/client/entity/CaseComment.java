package com.galrevo.yizhen.client.entity;

/**
 * Unset int fields read as 0 and unset String fields as null.
 */
public class CaseComment
{
    public int      id; //"评论ID" POSITIVE_INTEGER
    public String   username;   //"评论者用户名" STRING
    public String   userpic;    //"评论者头像" STRING
    public String   time;   //"评论时间" STRING
    public String   content;    //"评论内容" STRING
    public int      count;  //"赞的次数" NON_NEGATIVE_INTEGER
    
}
