package com.galrevo.yizhen.client.entity;

import java.io.Serializable;

/**
 * @Description: 用户当前疾病Item（个人资料中的疾病标签）
 */
public class DisHistoryItem implements Serializable {
	public int id;
	public String name;
	public int type;

	public DisHistoryItem(int id, String name, int type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}
}
