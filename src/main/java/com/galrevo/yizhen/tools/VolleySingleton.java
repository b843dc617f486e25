/*
 * Creates one Volley request queue the first time it is asked for and sends every request in the
 * process through it.
 */
package com.galrevo.yizhen.tools;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 整个程序共用的一个 Volley 请求队列。
 */
public class VolleySingleton {

	private static VolleySingleton volleySingleton;
	private RequestQueue requestQueue;

	private VolleySingleton(Context context) {
		// The application context is used so the queue doesn't hold on to the activity that
		// happened to create it first.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized VolleySingleton getVolleySingleton(Context context) {
		if (volleySingleton == null) {
			volleySingleton = new VolleySingleton(context);
		}
		return volleySingleton;
	}

	/**
	 * Volley's own worker threads run the request, and this call returns right away.
	 */
	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}
}
