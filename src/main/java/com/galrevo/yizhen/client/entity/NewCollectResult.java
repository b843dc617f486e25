/*
 * Response wrapper pairing a list of NewsCollectItem with an integer res code.
 */
package com.galrevo.yizhen.client.entity;

import java.util.List;

public class NewCollectResult  {
	public List<NewsCollectItem> list;
	public int res;
}
