package com.galrevo.yizhen.client.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of GET v2/user/similarUser: {"users":[...]}.
 */
public class SimilarJidInfoList {
	private List<SimilarJidInfo> users = new ArrayList<SimilarJidInfo>();

	public List<SimilarJidInfo> getUsers() {
		return users;
	}
}
