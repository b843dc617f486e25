/*
 * Binding-only service whose onBind reacts to two intent actions. It never returns a binder, and
 * it may start a clock through Helper using the message carried by the intent.
 */
package com.galrevo.yizhen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galrevo.yizhen.util.Helper;

public class WaitStartFragStopService extends Service {
	
	private boolean startClock = false, isstop = false;
	private String msg;
	
	@Override
	public IBinder onBind(Intent intent) {
		// The start-clock action first stores the "msg" extra, because startClock reads that field
		// and not its argument.
		if(intent.getAction().equals("com.galrevo.yizhen.startClock")) {
			msg = intent.getStringExtra("msg");
			startClock(startClock, isstop);
		} else if(intent.getAction().equals("com.galrevo.yizhen.stop")) {
			startClock(isstop, startClock);
		}
		
		return null;
	}
	
	/**
	 * Only the second argument decides whether Helper.startClock runs; the first is not read.
	 */
	private void startClock(boolean ignore, boolean func) {
		if(func) {
			Helper.startClock(getApplicationContext(), msg);
		}
	}

}
