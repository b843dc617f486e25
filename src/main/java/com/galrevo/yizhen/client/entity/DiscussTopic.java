/*
 * Topic record holding an integer moduleid, name, description, image path and follower count.
 */
package com.galrevo.yizhen.client.entity;

/**
 * 话题Item
 */
public class DiscussTopic {
    public int moduleid;
    public String modulename;
    public String description;
    public String imgpath;
    public int follownum;
}
