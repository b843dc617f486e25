/*
 * Stand-in for the Getui push SDK's PushManager: there is no Getui service here, so nothing is ever
 * pushed and no client id is handed out. The calls only record whether push is switched on. Tests
 * play the push service by sending the app's receiver the broadcast described in PushConsts.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PushManager {

	private static final String PREFS = "getui_push_stand_in";
	private static final String KEY_PUSH_ON = "push_on";

	private static PushManager sInstance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	public void initialize(Context context) {
	}

	public void turnOnPush(Context context) {
		prefs(context).edit().putBoolean(KEY_PUSH_ON, true).commit();
	}

	public void turnOffPush(Context context) {
		prefs(context).edit().putBoolean(KEY_PUSH_ON, false).commit();
	}

	public void stopService(Context context) {
		turnOffPush(context);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
