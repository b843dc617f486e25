/*
 * Tells the medication reminder how the app is running by combining the system's list of running
 * processes with the open-app flag stored through AppSetting. It also opens the alarm screen with
 * a medicine name.
 */
package com.galrevo.yizhen.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;

import com.galrevo.yizhen.ClockActivity;

import java.util.List;

/**
 * 服药提醒用到的进程状态和闹钟界面。
 */
public class Helper {

	/** 应用在前台 */
	public static final int PROCESSFOREGROUD = 0;
	/** 应用的界面开着，但在后台 */
	public static final int PROCESSBACKGROUD = 1;
	/** 只有后台服务在运行，界面都已关闭 */
	public static final int SERVICEBACKGROUD = 2;

	/**
	 * Foreground requires both a process named packageName at IMPORTANCE_FOREGROUND and the
	 * open-app flag. Otherwise the flag alone decides between background with screens open and
	 * service only. A null process list goes straight to that flag check.
	 */
	public static int getProcessStatus(String packageName, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo info : processes) {
				if (info.processName.equals(packageName)
						&& info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& AppSetting.getIsOpenApp(context)) {
					return PROCESSFOREGROUD;
				}
			}
		}
		return AppSetting.getIsOpenApp(context) ? PROCESSBACKGROUD : SERVICEBACKGROUD;
	}

	/** 打开服药闹钟界面，msg 是药名 */
	public static void startClock(Context context, String msg) {
		Intent it = new Intent(context, ClockActivity.class);
		it.putExtra("msg", msg);
		// Starting an activity from a context that is not an Activity, such as a service, requires
		// a new task.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
}
