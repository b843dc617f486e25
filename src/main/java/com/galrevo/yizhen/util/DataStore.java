/*
 * Keeps StoreCallback results in a HashMap. Setting a key again replaces its value, and getResult
 * returns null for an unknown key.
 */
package com.galrevo.yizhen.util;

import java.util.HashMap;
import java.util.Map;

public class DataStore implements StoreCallback {

	private Map<String, Object> map = new HashMap<String, Object>();

	@Override
	public void setResult(String key, Object value) {
		map.put(key, value);
	}

	@Override
	public Object getResult(String key) {
		return map.get(key);
	}
}
