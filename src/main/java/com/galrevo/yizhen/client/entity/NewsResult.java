/*
 * Response wrapper with a list of XiaoYiItem and an integer res code.
 */
package com.galrevo.yizhen.client.entity;

import java.util.List;

public class NewsResult {
	public List<XiaoYiItem> list;
	public int res;
}
