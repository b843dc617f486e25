/*
 * Public-field record whose fields are all Strings except the int isnormal.
 */
package com.galrevo.yizhen.client.entity.cruveind;

public class Value 
{
    public String   lowerlimit;
    public String   upperlimit;
    public String   calmethod;
    public String   direction;
    public int   isnormal;
    public String   value;
    public String   type;
}
