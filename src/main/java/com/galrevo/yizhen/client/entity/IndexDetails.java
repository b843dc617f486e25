/*
 * One measured item: unit, lower and upper limits and value as doubles, plus integer calmethod and
 * type codes.
 */
package com.galrevo.yizhen.client.entity;

/**
 * @Description: 血常规项
 */
public class IndexDetails {
    public String id;
    public String categoryName;
    public String unit;
    public double upperlimit;
    public double lowerlimit;
    public int calmethod;
    public double value;
    public int type;
}
