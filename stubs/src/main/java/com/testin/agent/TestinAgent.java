/*
 * Stand-in for the Testin crash-reporting agent (no Testin service here): it only records the
 * settings; nothing is sent anywhere.
 */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {

	private static final String TAG = "TestinAgent";
	private static boolean sLocalDebug;

	public static void init(Context context, String appKey, String channel) {
		if (sLocalDebug) {
			Log.d(TAG, "init (stand-in, no reports are sent)");
		}
	}

	public static void setLocalDebug(boolean localDebug) {
		sLocalDebug = localDebug;
	}
}
