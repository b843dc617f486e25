package com.galrevo.yizhen.client;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.galrevo.yizhen.util.ProgressDialog;

/**
 * {@link BGTask} 和 {@link BGPostTask} 共用的界面部分：给了 FragmentActivity 时请求期间显示进度框，
 * 失败时弹出提示；activity 为 null 时什么也不显示。任务设置 isCancelled 后不再关闭进度框，也不提示。
 */
final class BGTaskUi {

	static final String NODATA_MSG = "没有更多数据。";

	private final Activity activity;
	private final String nodataMsg;
	private final String dialogTag;
	private DialogFragment dialog;
	private boolean dialogShown = false;

	/**
	 * loadingResId 为进度框里显示的图片，0 或 -1 用默认的转圈；
	 * nodataMsg 为 null 时没有数据也不提示；dialogTag 为进度框的 fragment 标签
	 */
	BGTaskUi(Activity activity, int loadingResId, String nodataMsg,
			String dialogTag) {
		this.activity = activity;
		this.nodataMsg = nodataMsg;
		this.dialogTag = dialogTag;
		if (activity != null) {
			dialog = ProgressDialog.newInstance(loadingResId);
		}
	}

	/**
	 * 在任务的 onPreExecute 里调用
	 */
	void showDialog() {
		if (dialog != null && activity instanceof FragmentActivity
				&& !activity.isFinishing()) {
			try {
				dialog.show(((FragmentActivity) activity)
						.getSupportFragmentManager().beginTransaction(),
						dialogTag);
				dialogShown = true;
			} catch (IllegalStateException e) {
				// 界面已保存状态时不显示进度框
				dialog = null;
			}
		}
	}

	private void dismissDialog() {
		try {
			// 显示用的事务可能还没执行，移除的事务排在它后面，同样有效
			if (dialog != null && dialogShown) {
				dialogShown = false;
				dialog.dismissAllowingStateLoss();
			}
		} catch (Exception e) {
		}
	}

	void onSuccess(boolean cancelled) {
		if (!cancelled) {
			dismissDialog();
		}
	}

	void onFail(boolean cancelled, String errMsg) {
		if (cancelled) {
			return;
		}
		dismissDialog();
		if (activity != null && !activity.isFinishing()) {
			if ("NODATA".equals(errMsg)) {
				if (nodataMsg != null)
					Toast.makeText(activity, nodataMsg, Toast.LENGTH_SHORT).show();
			} else if ("updateToken".equals(errMsg)) {
				Toast.makeText(activity, "登录已失效，请重新登录", Toast.LENGTH_SHORT)
						.show();
			} else if (errMsg != null) {
				Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
