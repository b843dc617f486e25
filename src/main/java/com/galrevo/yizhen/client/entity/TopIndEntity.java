package com.galrevo.yizhen.client.entity;

/**
 * @Description: 置顶指标设置里的一个指标（ind/categorylist 返回的 attendlist、noattendlist、all 中的元素）
 */
public class TopIndEntity {
	/**
	 * Public fields are filled by MyJSONParser from the JSON keys of the same name.
	 */
	public int id;
	public String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
