/*
 * Wraps a string-keyed map of ZhusuItemDetails entries.
 */
package com.galrevo.yizhen.client.entity;

import java.util.Map;

/**
 * @Description: 主诉
 */
public class ZhusuItem {
	public Map<String, ZhusuItemDetails> map;
}
