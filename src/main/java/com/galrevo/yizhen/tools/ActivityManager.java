/*
 * Holds the open activities on one process-wide stack so that they can be finished one at a time
 * or all at once.
 */
package com.galrevo.yizhen.tools;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开着的界面的栈：界面创建时入栈，销毁时出栈；退出登录或退出程序时全部关闭。
 */
public class ActivityManager {

	private static ActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity2Stack(Activity activity) {
		activityStack.push(activity);
	}

	/**
	 * Removes the activity wherever it sits in the stack, not only at the top, and finishes it
	 * unless it is already finishing. This makes a second call for the same activity harmless.
	 */
	public void popActivityStack(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Each pass removes the current top element, so the loop ends once the stack is empty.
	 * Activities finish from the most recently pushed down.
	 */
	public void popAllActivityFromStack() {
		while (!activityStack.isEmpty()) {
			popActivityStack(activityStack.peek());
		}
	}
}
