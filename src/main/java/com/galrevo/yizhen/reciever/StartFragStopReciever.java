/*
 * Calls peekService with the received intent; this never starts a service, and its result is
 * dropped.
 */
package com.galrevo.yizhen.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartFragStopReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		peekService(context, intent);
	}

}
