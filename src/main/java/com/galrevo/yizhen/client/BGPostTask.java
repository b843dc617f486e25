package com.galrevo.yizhen.client;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.galrevo.yizhen.util.ProgressDialog;

import java.util.Map;

/**
 * 带界面的上传：请求期间显示进度框（可指定图片），失败时弹出提示。
 */
public class BGPostTask extends APIFunctionPostFile {

	private int loadingResId = -1;
	private Activity activity;
	private DialogFragment dialog;
	private boolean dialogShown = false;
	public boolean isCancelled;

	public BGPostTask(Map<String, Object> ps, String path, Activity activity) {
		super(activity, ps, path);
		init(activity);
	}

	/**
	 * loadingResId 为进度框里显示的图片，0 或 -1 用默认的转圈
	 */
	public BGPostTask(Map<String, Object> ps, String path, Activity activity,
			int loadingResId) {
		super(activity, ps, path);
		this.loadingResId = loadingResId;
		init(activity);
	}

	private void init(Activity activity) {
		this.activity = activity;
		if (activity != null) {
			dialog = ProgressDialog.newInstance(loadingResId);
		}
		this.isCancelled = false;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		if (dialog != null && activity instanceof FragmentActivity
				&& !activity.isFinishing()) {
			try {
				dialog.show(((FragmentActivity) activity)
						.getSupportFragmentManager().beginTransaction(),
						"bgposttask");
				dialogShown = true;
			} catch (IllegalStateException e) {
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

	@Override
	public void onSuccess(APIFunctionPostFile api, Object resObj) {
		if (!this.isCancelled) {
			dismissDialog();
		}
	}

	@Override
	public void onFail(APIFunctionPostFile api, String errMsg) {
		if (this.isCancelled) {
			return;
		}
		dismissDialog();
		if (activity != null && !activity.isFinishing() && errMsg != null) {
			if ("NODATA".equals(errMsg)) {
				Toast.makeText(activity, "没有更多数据。", Toast.LENGTH_SHORT).show();
			} else if ("updateToken".equals(errMsg)) {
				Toast.makeText(activity, "登录已失效，请重新登录", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
