/*
 * One suggested medicine: id, brand and generic names, company and an integer disease code.
 */
package com.galrevo.yizhen.client.entity;

/**
 * @Description: 修改历史-联想药物
 */
public class MedEditWord {
    public int id;
    public String brandname;
    public String genericname;
    public String company;
    public int disease;
}
