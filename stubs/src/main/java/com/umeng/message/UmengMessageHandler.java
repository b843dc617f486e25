/*
 * Stand-in for the Umeng push SDK (no Umeng service exists here, so no message ever arrives by
 * itself; tests hand messages to the handler the app registered, as the push service would): the
 * handler the app subclasses for incoming push messages. A custom message is only logged; a
 * notification message is shown in the status bar (title and text of the message), as the SDK does.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	private static final String TAG = "UmengMessageHandler";
	private static final String CHANNEL = "umeng_push";
	private static int nextId = 1;

	public void dealWithCustomMessage(Context context, UMessage msg) {
		Log.i(TAG, "custom message (stand-in, not shown): " + (msg != null ? msg.custom : null));
	}

	public void dealWithNotificationMessage(Context context, UMessage msg) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "推送", NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(context, CHANNEL);
		} else {
			b = new Notification.Builder(context);
		}
		b.setSmallIcon(context.getApplicationInfo().icon).setAutoCancel(true)
				.setContentTitle(msg.title != null ? msg.title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(msg.text != null ? msg.text : msg.custom);
		nm.notify(nextId++, b.build());
	}
}
