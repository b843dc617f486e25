package com.galrevo.yizhen.client;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.galrevo.yizhen.util.ProgressDialog;

import java.util.Map;

/**
 * 带界面的旧版请求：给了 FragmentActivity 时请求期间显示进度框，失败时弹出提示；
 * activity 为 null 时在后台静默执行。设置 isCancelled 后不再关闭进度框，也不提示。
 */
public class BGTask extends APIFunction {

	private String nodataMsg = null;
	private int loadingResId = -1;
	private Activity activity;
	private DialogFragment dialog;
	private boolean dialogShown = false;
	public boolean isCancelled;

	public BGTask(boolean isPost, Map<String, Object> ps, String path,
			Activity activity) {
		super(activity, isPost, ps, path);
		this.nodataMsg = "没有更多数据。";
		init(activity);
	}

	/**
	 * nodataMsg 为 null 时没有数据也不提示
	 */
	public BGTask(boolean isPost, Map<String, Object> ps, String path,
			Activity activity, String nodataMsg) {
		super(activity, isPost, ps, path);
		this.nodataMsg = nodataMsg;
		init(activity);
	}

	/**
	 * loadingResId 为进度框里显示的图片，0 或 -1 用默认的转圈
	 */
	public BGTask(boolean isPost, Map<String, Object> ps, String path,
			Activity activity, int loadingResId) {
		super(activity, isPost, ps, path);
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
						"bgtask");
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

	@Override
	public void onSuccess(APIFunction api, Object resObj) {
		if (!this.isCancelled) {
			dismissDialog();
		}
	}

	@Override
	public void onFail(APIFunction api, String errMsg) {
		if (this.isCancelled) {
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
