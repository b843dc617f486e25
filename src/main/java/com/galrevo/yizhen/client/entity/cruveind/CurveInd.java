/*
 * Public-field record: an int id, two Strings, and two arrays.
 */
package com.galrevo.yizhen.client.entity.cruveind;

public class CurveInd 
{
    public int      id;
    public String   name;
    public String   unit;
    public IND[]    ind;
    public MH[]    mhlist;
}
