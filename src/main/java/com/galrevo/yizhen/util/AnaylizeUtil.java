/*
 * Sends a question id and a latitude and longitude pair to the server path lnq/create through a
 * BGTask.
 */
package com.galrevo.yizhen.util;

import android.content.Context;

import com.galrevo.yizhen.client.BGTask;

public class AnaylizeUtil {
	/**
	 * 统计疑似患者结果
	 * @param queid
	 */
	public static void queFeedback(Context context,String queid,String lat,String lon){
		
		BGTask task = new BGTask(true, null, "lnq/create", null);
		task.setParam("queid", queid);
		task.setParam("lat", lat);
		task.setParam("lon", lon);
		task.execute();
	}
}
