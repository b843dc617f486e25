/*
 * Group record whose only constructor sets all three fields; note it takes introduction before
 * img, unlike the field order.
 */
package com.galrevo.yizhen.client.entity;

/**
 * @Description: 群组数据
 */
public class GroupData {
    public String groupName;
    public int img;
    public String introduction;
    /**
     * 构造函数
     */
    public GroupData(String groupName,String introduction, int img) {
        this.groupName = groupName;
        this.introduction=introduction;
        this.img = img;
    }
}
