/*
 * Builds one OkHttpClient lazily and hands the same instance to every caller, with 15 s connect
 * and 30 s read timeouts and a 10 MB disk cache.
 */
package com.galrevo.yizhen.okhttp;

import android.content.Context;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 整个程序共用的一个 OkHttpClient，带 10 MB 的磁盘缓存。
 */
public class AppOkHttpClient {

	private static OkHttpClient client;

	/**
	 * Synchronized so two threads can't both build a client. Only the first caller's context picks
	 * the cache directory; contexts passed later are ignored.
	 */
	public static synchronized OkHttpClient getInstance(Context context) {
		if (client == null) {
			client = new OkHttpClient();
			client.setConnectTimeout(15, TimeUnit.SECONDS);
			client.setReadTimeout(30, TimeUnit.SECONDS);
			client.setCache(new Cache(new File(context.getCacheDir(), "okhttp"), 10 * 1024 * 1024));
		}
		return client;
	}
}
