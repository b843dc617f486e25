/*
 * Checks input; a mobile number here is 11 digits: 1, then 3–9, then nine more.
 */
package com.galrevo.yizhen.util;

import java.util.regex.Pattern;

/**
 * 输入校验。
 */
public class ValidateUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 11 位、1 开头的手机号 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
