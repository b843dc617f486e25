package com.galrevo.yizhen.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils{
	/**
	 * The Handler is bound to the main looper, whichever thread first loads this class.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	
	public static void runInSubThread(Runnable r){
		new  Thread(r).start();
	}
	
	public static  void runInUiThread(Runnable r){
		handler.post(r);
	}
}
