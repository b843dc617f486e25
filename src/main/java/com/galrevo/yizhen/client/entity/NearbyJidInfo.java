package com.galrevo.yizhen.client.entity;

/**
 * 附近的人（v2/user/nearbyUser 返回的 users 数组中的一项）。Field names are the JSON keys Gson
 * fills.
 */
public class NearbyJidInfo {
	private String address;
	private String avatar;
	private int age;
	private int gender;
	private String introduction;
	private String name;
	private int similarity;
	private String jid;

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
