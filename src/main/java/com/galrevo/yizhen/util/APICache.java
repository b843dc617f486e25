/*
 * Keeps API response strings in the private SharedPreferences file named data, keyed by a tag,
 * together with a refresh flag and an update time for each tag.
 */
package com.galrevo.yizhen.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class APICache {
	public static final String TAG_TIMELINE = "timeline";
	public static final String TAG_REL_TIMELINE = "timeline-case-";
	public static final String TAG_RELDATA = "relative";

	/**
	 * Ignores the stored needrefresh flag and returns true for every tag.
	 */
	public static boolean isNeedRefresh(Context context, String tag) {
		return true;
	}

	public static String getData(Context context, String tag) {
		SharedPreferences SP = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		return SP.getString(tag, null);
	}

	public static void updateData(Context context, String tag, String value) {
		SharedPreferences SP = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// For tag timeline, one edit writes timelineneedrefresh=false, timeline=value and
		// timelineupdatetime=current epoch milliseconds. commit saves synchronously, so the
		// calling thread waits until the write finishes.
		SP.edit().putBoolean(tag + "needrefresh", false).putString(tag, value)
				.putLong(tag + "updatetime", (new Date()).getTime()).commit();
	}

	public static void setNeedRefresh(Context context, String tag) {
		SharedPreferences SP = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		SP.edit().putBoolean(tag + "needrefresh", true).commit();
	}

	public static void clearAll(Context context) {
		SharedPreferences SP = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// Removes every key in the data file, not only keys written through a tag here.
		SP.edit().clear().commit();
	}
}
