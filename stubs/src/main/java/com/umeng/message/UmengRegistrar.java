/*
 * Stand-in for the Umeng push SDK's UmengRegistrar: gives the local device token that
 * PushAgent.enable() made, or null while push was never enabled on this device.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
				.getString(PushAgent.KEY_TOKEN, null);
	}
}
