package com.galrevo.yizhen.client.entity;

import java.io.Serializable;

/**
 * 相似用户（v2/user/similarUser 返回的 users 数组中的一项），也用来显示附近的人和群成员。
 * Field names are the JSON keys Gson fills.
 */
public class SimilarJidInfo implements Serializable {
	private String address;
	private String avatar;
	private int age;
	private int gender;
	private String introduction;
	private String name;
	private int similarity;
	private String jid;

	public SimilarJidInfo(String address, String avatar, int age, int gender,
			String introduction, String name, int similarity, String jid) {
		this.address = address;
		this.avatar = avatar;
		this.age = age;
		this.gender = gender;
		this.introduction = introduction;
		this.name = name;
		this.similarity = similarity;
		this.jid = jid;
	}

	public String getAddress() {
		return address;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getAge() {
		return age;
	}

	/**
	 * 0 男, 1 女.
	 */
	public int getGerder() {
		return gender;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getName() {
		return name;
	}

	public int getSimilarity() {
		return similarity;
	}

	public String getJid() {
		return jid;
	}
}
