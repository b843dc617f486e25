/*
 * Message record whose Long fields are boxed and may be null; three static ints hold codes 0, 1
 * and 2.
 */
package com.galrevo.yizhen.client.entity;

public class UmengMsg {
    public int type;
    public int itemType;

    public static int POSTMSG = 0;
    public static int MEDMSG = 1;
    public static int REPOSTMSG=2;

    public Long id;
    public Long time;
    public String msg;
    public String picture;
    public Long startDay;
}
