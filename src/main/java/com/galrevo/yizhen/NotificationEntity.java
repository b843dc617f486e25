/*
 * Holds the type code and text parsed from a push message's custom JSON.
 */
package com.galrevo.yizhen;

public class NotificationEntity {
    public int type;
    public String content;
}
