package com.galrevo.yizhen.client.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of GET v2/user/nearbyUser: {"users":[...]}.
 */
public class NearByJidInfolist {
	private List<NearbyJidInfo> users = new ArrayList<NearbyJidInfo>();

	public List<NearbyJidInfo> getUsers() {
		return users;
	}
}
