/*
 * Holds an integer id, a name and an integer type; ReportItem keeps a list of these.
 */
package com.galrevo.yizhen.client.entity;

/**
 * 疾病信息
 */
public class DiseaseDetailList {
    public int id;
    public String name;
    public int type;
}
