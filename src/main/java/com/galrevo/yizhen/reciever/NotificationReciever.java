/*
 * Brings the task id stored in ImApp.lastActivitytaskId back to the foreground whenever a
 * broadcast arrives; the intent's contents are ignored.
 */
package com.galrevo.yizhen.reciever;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrevo.yizhen.ImApp;

public class NotificationReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		 ActivityManager systemService = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		systemService.moveTaskToFront(ImApp.lastActivitytaskId, ActivityManager.MOVE_TASK_NO_USER_ACTION);
	}

}
