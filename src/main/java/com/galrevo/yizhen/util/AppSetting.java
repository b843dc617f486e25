/*
 * Get/save pairs for typed values in one private SharedPreferences file. Each public method
 * supplies its key and default value and hands off to a private helper, which looks up the
 * preferences again on every call. Saving uses commit, so every save writes to storage on the
 * calling thread before it returns.
 */
package com.galrevo.yizhen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrevo.yizhen.ImApp;

/**
 * 本地设置：登录信息、个人资料、推送标记和计数，都存在 SharedPreferences "app" 中。
 */
public class AppSetting {

	private static final String PREFS = "app";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * A getter and its saver have to use exactly the same key string. If one of them is renamed,
	 * the value already stored can no longer be read back.
	 */
	private static String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	private static void saveString(Context context, String key, String value) {
		// commit writes synchronously and reports success, but that result is ignored here.
		prefs(context).edit().putString(key, value).commit();
	}

	private static boolean getBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	private static void saveBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Counts default to 0 when they have never been saved.
	 */
	private static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	private static void saveInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	// 登录
	public static String getToken(Context context) {
		// Returns "" rather than null when nothing has been saved. The same holds for the other
		// login and profile strings.
		return getString(context, "token", "");
	}

	public static void saveToken(Context context, String token) {
		saveString(context, "token", token);
	}

	public static String getUid(Context context) {
		return getString(context, "uid", "");
	}

	public static void saveUid(Context context, String uid) {
		saveString(context, "uid", uid);
	}

	public static String getLoginName(Context context) {
		return getString(context, "loginName", "");
	}

	public static void saveLoginName(Context context, String loginName) {
		saveString(context, "loginName", loginName);
	}

	public static String getPassword(Context context) {
		return getString(context, "password", "");
	}

	public static void savePassword(Context context, String password) {
		saveString(context, "password", password);
	}

	public static String getTel(Context context) {
		return getString(context, "tel", "");
	}

	public static void saveTel(Context context, String tel) {
		saveString(context, "tel", tel);
	}

	public static String getPhoneNumber(Context context) {
		return getString(context, "phoneNumber", "");
	}

	public static void savePhoneNumber(Context context, String phoneNumber) {
		saveString(context, "phoneNumber", phoneNumber);
	}

	public static String getGeTuiCid(Context context) {
		return getString(context, "geTuiCid", "");
	}

	public static void saveGeTuiCid(Context context, String cid) {
		saveString(context, "geTuiCid", cid);
	}

	// 个人资料
	public static String getUsername(Context context) {
		return getString(context, "username", "");
	}

	public static void saveUsername(Context context, String username) {
		saveString(context, "username", username);
	}

	public static String getNickname(Context context) {
		return getString(context, "nickname", "");
	}

	public static void saveNickname(Context context, String nickname) {
		saveString(context, "nickname", nickname);
	}

	public static String getPicture(Context context) {
		return getString(context, "picture", "");
	}

	public static void savePicture(Context context, String picture) {
		saveString(context, "picture", picture);
	}

	public static String getGender(Context context) {
		return getString(context, "gender", "");
	}

	public static void saveGender(Context context, String gender) {
		saveString(context, "gender", gender);
	}

	public static String getAddress(Context context) {
		return getString(context, "address", "");
	}

	public static void saveAddress(Context context, String address) {
		saveString(context, "address", address);
	}

	public static String getAge(Context context) {
		return getString(context, "age", "");
	}

	public static String getIntroduction(Context context) {
		return getString(context, "introduction", "");
	}

	public static String getJid(Context context) {
		return getString(context, "jid", "");
	}

	public static void saveJid(Context context, String jid) {
		saveString(context, "jid", jid);
	}

	public static String getWeiCode(Context context) {
		// Unlike the other profile strings, this one defaults to the text "default" instead of "".
		return getString(context, "weiCode", "default");
	}

	public static void saveWechatSource(Context context, String source) {
		saveString(context, "wechatSource", source);
	}

	// 设置
	public static String getSound(Context context) {
		// Sound and vibrate are stored as strings and default to the text "true". Reading the same
		// key with getBoolean would throw, because the stored value is a String.
		return getString(context, "sound", "true");
	}

	public static void saveSound(Context context, String sound) {
		saveString(context, "sound", sound);
	}

	public static String getVibrate(Context context) {
		return getString(context, "vibrate", "true");
	}

	public static void saveVibrate(Context context, String vibrate) {
		saveString(context, "vibrate", vibrate);
	}

	// 缓存
	public static void saveTopicData(Context context, String data) {
		saveString(context, "topicData", data);
	}

	public static void saveBigTableUrl(Context context, String url) {
		saveString(context, "bigTableUrl", url);
	}

	public static String getTableUpdate(Context context) {
		// Also stored as a string, and defaults to the text "false".
		return getString(context, "tableUpdate", "false");
	}

	/**
	 * Takes no context and uses ImApp.getContext() instead, so it can be called where no context
	 * is at hand.
	 */
	public static void saveTableUpdate(String update) {
		saveString(ImApp.getContext(), "tableUpdate", update);
	}

	// 标记
	public static boolean getIsOpenApp(Context context) {
		return getBoolean(context, "isOpenApp", false);
	}

	public static void saveIsOpenApp(Context context, boolean isOpenApp) {
		saveBoolean(context, "isOpenApp", isOpenApp);
	}

	public static boolean getReceiverFlag(Context context) {
		return getBoolean(context, "receiverFlag", false);
	}

	public static void saveReceiverFlag(Context context, boolean flag) {
		saveBoolean(context, "receiverFlag", flag);
	}

	public static boolean getIsAgainLogin(Context context) {
		return getBoolean(context, "isAgainLogin", false);
	}

	public static void saveIsAgainLogin(Context context, boolean isAgainLogin) {
		saveBoolean(context, "isAgainLogin", isAgainLogin);
	}

	public static boolean getIsFirstjumpMRWebActivity(Context context) {
		// This flag defaults to true, unlike the other flags, so a read before anything is saved
		// returns true.
		return getBoolean(context, "isFirstjumpMRWebActivity", true);
	}

	public static void saveIsFirstjumpMRWebActivity(Context context, boolean isFirst) {
		saveBoolean(context, "isFirstjumpMRWebActivity", isFirst);
	}

	// 推送
	public static boolean getIsPush(Context context) {
		// The push flags default to false until they are saved.
		return getBoolean(context, "isPush", false);
	}

	public static void saveIsPush(Context context, boolean isPush) {
		saveBoolean(context, "isPush", isPush);
	}

	public static int getAmountPush(Context context) {
		return getInt(context, "amountPush");
	}

	public static void saveAmountPush(Context context, int amount) {
		saveInt(context, "amountPush", amount);
	}

	public static boolean getIsCounselPush(Context context) {
		return getBoolean(context, "isCounselPush", false);
	}

	public static void saveIsCounselPush(Context context, boolean isCounselPush) {
		saveBoolean(context, "isCounselPush", isCounselPush);
	}

	public static boolean getIsMessagePush(Context context) {
		return getBoolean(context, "isMessagePush", false);
	}

	public static void saveIsMessagePush(Context context, boolean isMessagePush) {
		saveBoolean(context, "isMessagePush", isMessagePush);
	}

	// 计数
	public static int getScoresAccount(Context context) {
		return getInt(context, "scoresAccount");
	}

	public static void saveScoresAccount(Context context, int count) {
		saveInt(context, "scoresAccount", count);
	}

	public static int getCollectAccount(Context context) {
		return getInt(context, "collectAccount");
	}

	public static void saveCollectAccount(Context context, int count) {
		saveInt(context, "collectAccount", count);
	}

	public static int getPostAccount(Context context) {
		return getInt(context, "postAccount");
	}

	public static void savePostAccount(Context context, int count) {
		saveInt(context, "postAccount", count);
	}

	public static int getReplyAccount(Context context) {
		return getInt(context, "replyAccount");
	}

	public static void saveReplyAccount(Context context, int count) {
		saveInt(context, "replyAccount", count);
	}
}
