package com.galrevo.yizhen.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 服务器返回的 JSON 转成 model 里的 bean；不是 JSON 的文字得到 null。
 */
public class GsonTools {

	public static <T> T changeGsonToBean(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
