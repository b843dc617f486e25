/*
 * Pairs an integer hospital id with its hosname string.
 */
package com.galrevo.yizhen.client.entity;

/**
 * 医院Item
 */
public class HospItem {
    public int id;
    public String hosname;
}
