/*
 * Key-value contract in which setResult saves an object under a key and getResult reads it back.
 */
package com.galrevo.yizhen.util;

public interface StoreCallback {
	void setResult(String key, Object o);

	Object getResult(String key);
}
