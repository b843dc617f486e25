/*
 * Null-tolerant string helpers: an emptiness test that counts null as empty, and a joiner, e.g.
 * {"a","b"} with "," gives "a,b".
 */
package com.galrevo.yizhen.util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.equals("");
	}

	public static String join(String[] strs, String seperator) {
		String ret;
		if (strs == null) {
			ret = null;
		} else if (strs.length == 0) {
			ret = "";
		} else {
			ret = strs[0];
			for (int i = 1; i < strs.length; i++) {
				ret += seperator + strs[i];
			}
		}
		return ret;
	}
}
