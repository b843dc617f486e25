package com.galrevo.yizhen.util;

import com.google.gson.Gson;

/**
 * 服务器返回的 JSON 转成 model 里的 bean。
 */
public class GsonTools {

	public static <T> T changeGsonToBean(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
