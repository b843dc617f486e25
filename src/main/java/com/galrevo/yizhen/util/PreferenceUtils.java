package com.galrevo.yizhen.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's default shared preferences (settings such as the XMPP status mode, priority
 * and reconnect switch), giving the default when a key has never been saved.
 */
public class PreferenceUtils {

	public static String getPrefString(Context context, String key,
			String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, defaultValue);
	}

	public static int getPrefInt(Context context, String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				key, defaultValue);
	}

	public static boolean getPrefBoolean(Context context, String key,
			boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, defaultValue);
	}
}
