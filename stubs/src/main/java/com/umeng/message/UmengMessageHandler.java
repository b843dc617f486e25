/*
 * Stand-in for the Umeng push SDK (no Umeng service exists here, so no message ever arrives): the
 * handler the app subclasses for incoming push messages. The default handling only logs, because
 * there is no Umeng notification service to hand the message to.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	private static final String TAG = "UmengMessageHandler";

	public void dealWithCustomMessage(Context context, UMessage msg) {
		Log.i(TAG, "custom message (stand-in, not shown): " + (msg != null ? msg.custom : null));
	}

	public void dealWithNotificationMessage(Context context, UMessage msg) {
		Log.i(TAG, "notification message (stand-in, not shown): " + (msg != null ? msg.custom : null));
	}
}
