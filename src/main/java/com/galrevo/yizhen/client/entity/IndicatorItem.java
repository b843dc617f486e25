/*
 * Describes one indicator by key, display name and description text.
 */
package com.galrevo.yizhen.client.entity;

/**
 * @Description: 血常规项
 */
public class IndicatorItem {
    public String key;
    public String showname;
    public String description;
}
