/*
 * Serializable record with public fields, so a whole instance can be written to a byte stream;
 * lastMsg and latestDate describe the latest message.
 */
package com.galrevo.yizhen.client.entity;

import java.io.Serializable;

/**
 * @Description: 用户数据
 */
public class DoctorItem implements Serializable {
    public int id;
    public String name;
    public String img;
    public String detail;
    public String hosName;
    public String jid;
    public String lastMsg;//最后一条消息
    public long latestDate;//最后一条消息的发送日期
    public boolean isSync;
    public String confirmFriend;
    public String username;
}
