package com.galrevo.yizhen.client.entity;

/**
 * MyJSONParser fills one of these per list entry in DiscussNotificationActivity, and mainid opens
 * the thread.
 */
public class DiscussNotif {
    public int mainid;  //"我的主贴ID" POSITIVE_INTEGER
    public String maintext; //"我的主贴" STRING
    public String followid; //"回复ID" POSITIVE_INTEGER
    public String time; //"评论时间" STRING
    public String text; //"评论内容" STRING
    public String patientname;  //"回复病人" STRING
}
