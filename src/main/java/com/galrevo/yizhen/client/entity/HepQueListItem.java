/*
 * Record with only public fields and no behavior; id, readnum and iscollect are ints, and every
 * other field is a String.
 */
package com.galrevo.yizhen.client.entity;

public class HepQueListItem
{
    public int      id;
    public int      readnum;
    public String   source;
    public String   q;
    public String   a;
    public String   author;
    public String   authorimg;
    public String   authorintroduction;
    public String   publishdate;
    public String   relatedqueid;
    public String   articleimg;
    public String   shareurl;
    public int      iscollect;  
}
