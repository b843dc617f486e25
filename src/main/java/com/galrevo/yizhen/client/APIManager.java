/*
 * Holds the app-wide login state used by the older request classes and builds their URLs. Each
 * call to getUid, getToken, isLogin or isPasswordMatch first reloads the credential from storage,
 * so when a Context is available, storage decides what is current. setCredential changes only
 * memory, so saveCredential must follow it or the next reload replaces those values. Image names
 * become URLs under either the original-image directory or the thumbnail directory.
 */
package com.galrevo.yizhen.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.tools.MyConstants;
import com.galrevo.yizhen.util.AppSetting;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 旧版接口的公共部分：服务器地址、登录凭证（uid、token）和图片地址。
 * 凭证以新版登录保存在 AppSetting 中的为准，其次是 SharedPreferences "user" 中保存的。
 */
public class APIManager {

	private static final String PREFS = "user";
	private static final String KEY_UID = "uid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_PASSWORD = "password";

	private static APIManager instance;

	private String uid;
	private String token;
	private String password;
	/**
	 * 选择“暂不注册”的用户，只在本次运行中有效
	 */
	private boolean tempUser = false;

	private APIManager() {
	}

	/**
	 * Creates the instance on first use. Because the method is synchronized, calls made at the
	 * same time all get the same instance.
	 */
	public static synchronized APIManager shared() {
		if (instance == null) {
			instance = new APIManager();
		}
		return instance;
	}

	// ---------------- 凭证 ----------------

	public synchronized void setCredential(String uid, String token,
			String password) {
		this.uid = uid;
		this.token = token;
		this.password = password;
		// Setting a real credential ends temporary-user mode.
		this.tempUser = false;
	}

	public synchronized void saveCredential(Context ctx) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, uid);
		editor.putString(KEY_TOKEN, token);
		editor.putString(KEY_PASSWORD, password);
		// commit writes synchronously, so a loadCredential that follows sees the saved values.
		editor.commit();
	}

	public synchronized void clearCredential(Context ctx) {
		uid = null;
		token = null;
		password = null;
		tempUser = false;
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE).edit();
		editor.remove(KEY_UID);
		editor.remove(KEY_TOKEN);
		editor.remove(KEY_PASSWORD);
		editor.commit();
		// 新版的登录状态也在 AppSetting 中，一并清除，否则下次读取时又会恢复
		AppSetting.saveUid(ctx, "");
		AppSetting.saveToken(ctx, "");
	}

	/**
	 * 以保存的凭证为准：先读新版登录保存在 AppSetting 中的，再读 "user" 中保存的；
	 * 都没有时（已在别处退出登录）清掉内存中的凭证。没有 Context 时用内存中的。
	 */
	private synchronized void loadCredential(Context ctx) {
		if (ctx == null) {
			return;
		}
		// The AppSetting values are used only as a complete pair. If either uid or token is empty
		// there, all three values, password included, come from "user" instead.
		String u = AppSetting.getUid(ctx);
		String t = AppSetting.getToken(ctx);
		String p = AppSetting.getPassword(ctx);
		if (isEmpty(u) || isEmpty(t)) {
			SharedPreferences sp = ctx.getSharedPreferences(PREFS,
					Context.MODE_PRIVATE);
			u = sp.getString(KEY_UID, null);
			t = sp.getString(KEY_TOKEN, null);
			p = sp.getString(KEY_PASSWORD, null);
		}
		if (isEmpty(u) || isEmpty(t)) {
			uid = null;
			token = null;
			password = null;
			return;
		}
		// A different uid or token drops the in-memory password, so a password from an earlier
		// account is not kept. The stored password, if any, is applied right after.
		if (!u.equals(uid) || !t.equals(token)) {
			uid = u;
			token = t;
			password = null;
		}
		if (!isEmpty(p)) {
			password = p;
		}
	}

	private static Context appContext() {
		try {
			// Any failure in reaching the application context yields null. loadCredential then
			// leaves the in-memory values as they are.
			return ImApp.getContext();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 已登录，或者选择了暂不注册
	 */
	public boolean isLogin(Context ctx) {
		loadCredential(ctx);
		// A temporary user counts as logged in without any uid or token.
		return tempUser || (!isEmpty(uid) && !isEmpty(token));
	}

	public synchronized void setTempUser() {
		tempUser = true;
	}

	public synchronized boolean isTempUser() {
		// A user counts as temporary only while no token is held, so once a token exists the user
		// is treated as registered.
		return tempUser && isEmpty(token);
	}

	public boolean isPasswordMatch(String pw) {
		loadCredential(appContext());
		return password != null && password.equals(pw);
	}

	public String getUid() {
		loadCredential(appContext());
		return uid;
	}

	public String getToken() {
		loadCredential(appContext());
		return token;
	}

	// ---------------- 地址 ----------------

	/**
	 * 把相对路径拼到服务器地址上；已经是完整地址的原样返回。
	 */
	public String getURL(String path) {
		if (path == null) {
			return MyConstants.BASE_SERVER;
		}
		// Absolute http and https paths skip the server base.
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		// Leading slashes are stripped, so "/api/list" and "api/list" give the same URL.
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return MyConstants.BASE_SERVER + path;
	}

	/**
	 * 在地址后面加上 uid 和 token 参数
	 */
	public String addAuthInfo(String url) {
		String u = getUid();
		String t = getToken();
		// Both values must be present, or the URL is returned unchanged. Both are URL-encoded
		// before they are appended.
		if (isEmpty(u) || isEmpty(t)) {
			return url;
		}
		return appendQuery(url, "uid=" + encode(u) + "&token=" + encode(t));
	}

	public FormEncodingBuilder addAuthInfo(FormEncodingBuilder builder) {
		String u = getUid();
		String t = getToken();
		if (!isEmpty(u) && !isEmpty(t)) {
			builder.add("uid", u);
			builder.add("token", t);
		}
		return builder;
	}

	/**
	 * 把参数编码后加到地址的查询串中
	 */
	public String addOtherInfo(String url, List<NameValuePair> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			// Pairs with null values are skipped. For example, [a=1, b=null, c="x y"] appended to
			// "s" gives "s?a=1&c=x+y".
			if (p.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(p.getName())).append('=')
					.append(encode(p.getValue()));
		}
		return appendQuery(url, sb.toString());
	}

	/**
	 * 请求参数加上凭证（已有的同名参数不覆盖）
	 */
	void addAuthParams(Map<String, Object> params) {
		String u = getUid();
		String t = getToken();
		// Each value is added on its own, and only when the caller did not supply that key, so an
		// explicit uid parameter wins over the stored one.
		if (!isEmpty(u) && !params.containsKey("uid")) {
			params.put("uid", u);
		}
		if (!isEmpty(t) && !params.containsKey("token")) {
			params.put("token", t);
		}
	}

	static String appendQuery(String url, String query) {
		if (query == null || query.length() == 0) {
			return url;
		}
		// Appending "b=2" works like this: "s" gives "s?b=2", "s?" gives "s?b=2", and "s?a=1"
		// gives "s?a=1&b=2". A null or empty query leaves the URL unchanged.
		if (url.indexOf('?') < 0) {
			return url + "?" + query;
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + "&" + query;
	}

	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	// ---------------- 图片地址 ----------------

	/**
	 * 图片名转成原图地址；空名返回 null，完整地址原样返回。
	 */
	private static String imageURL(String base, String name) {
		if (name == null) {
			return null;
		}
		name = name.trim();
		// A blank name and the literal text "null" both mean there is no image, and both give
		// null.
		if (name.length() == 0 || "null".equals(name)) {
			return null;
		}
		// Complete http, https and file URLs are returned untouched.
		if (name.startsWith("http://") || name.startsWith("https://")
				|| name.startsWith("file://")) {
			return name;
		}
		// For example, " /a.jpg " becomes the base followed by "a.jpg".
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		return base + name;
	}

	/**
	 * 原图目录下的地址；头像、化验单、作者、论坛头像、医生和聊天图片都在这里
	 */
	private static String originURL(String name) {
		return imageURL(MyConstants.YIZHEN_IMAGE_ORIGIN, name);
	}

	public static String getAvatarURL(String name) {
		return originURL(name);
	}

	public static String getLTRURL(String name) {
		return originURL(name);
	}

	public static String getThumbURL(String name) {
		return imageURL(MyConstants.YIZHEN_IMAGE_THUMB, name);
	}

	public static String getAuthorURL(String name) {
		return originURL(name);
	}

	public static String getForumAvatarURL(String name) {
		return originURL(name);
	}

	public static String getDOCTORURL(String name) {
		return originURL(name);
	}

	public static String getChatURL(String name) {
		return originURL(name);
	}
}
