package com.galrevo.yizhen.service;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

/**
 * Base of the app's long-running services. A started service is kept (and restarted by the
 * system after being killed), since it holds the chat session.
 */
public abstract class BaseService extends Service {

	protected final String TAG = getClass().getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		// Lets onRebind run when a client binds again.
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.i(TAG, "onRebind");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}
}
