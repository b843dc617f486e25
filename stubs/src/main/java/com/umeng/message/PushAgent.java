/*
 * Stand-in for the Umeng push SDK's PushAgent: there is no Umeng push service here. enable() only
 * makes a local device token (kept in the app's preferences) that UmengRegistrar hands out, so the
 * code that registers the token with the app's own server can run; no message is ever pushed.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushAgent {

	static final String PREFS = "umeng_push_stand_in";
	static final String KEY_TOKEN = "device_token";
	private static final String TAG = "PushAgent";

	private static PushAgent sInstance;

	private final Context mContext;
	private boolean mDebugMode;
	private UmengMessageHandler mMessageHandler;
	private UmengNotificationClickHandler mNotificationClickHandler;

	private PushAgent(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent(context);
		}
		return sInstance;
	}

	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	/** Turns push on: makes the local device token once. */
	public void enable() {
		SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getString(KEY_TOKEN, null) == null) {
			String token = UUID.randomUUID().toString().replace("-", "")
					+ Long.toHexString(System.currentTimeMillis());
			sp.edit().putString(KEY_TOKEN, token).commit();
		}
		if (mDebugMode) {
			Log.d(TAG, "enabled (stand-in, no Umeng service)");
		}
	}

	/** Kept for messages that would arrive; none do here. */
	public void setMessageHandler(UmengMessageHandler handler) {
		mMessageHandler = handler;
	}

	/** Kept for notification taps that would arrive; none do here. */
	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		mNotificationClickHandler = handler;
	}

	/** The handler set for incoming messages (tests call it as the push service would). */
	public UmengMessageHandler getMessageHandler() {
		return mMessageHandler;
	}

	/** The handler set for notification taps (tests call it as a tap on a notification would). */
	public UmengNotificationClickHandler getNotificationClickHandler() {
		return mNotificationClickHandler;
	}
}
