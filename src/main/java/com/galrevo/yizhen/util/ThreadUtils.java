package com.galrevo.yizhen.util;

import android.os.Handler;

public class ThreadUtils{
	/**
	 * A no-argument Handler binds to the looper of the thread that first loads this class.
	 */
	private static Handler handler = new Handler();
	
	public static void runInSubThread(Runnable r){
		new  Thread(r).start();
	}
	
	public static  void runInUiThread(Runnable r){
		handler.post(r);
	}
}
