/*
 * Stand-in for the Umeng push SDK (no Umeng service exists here, so no notification is ever
 * tapped): the handler the app subclasses for taps on push notifications.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	/** Called for a tapped notification whose action is the app's own. Does nothing by default. */
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
