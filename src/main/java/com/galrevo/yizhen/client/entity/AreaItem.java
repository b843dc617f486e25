/*
 * Plain holder of a text label and its matching value string.
 */
package com.galrevo.yizhen.client.entity;

/**
 *  城市Item-->城区
 */
public class AreaItem {
    public String text;
    public String value;
}
