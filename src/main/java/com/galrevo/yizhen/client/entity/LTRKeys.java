/*
 * Wraps one keys string; no parsing or splitting happens here.
 */
package com.galrevo.yizhen.client.entity;

/**
 * @Description: 血常规项
 */
public class LTRKeys {
    public String keys;
}
