package com.galrevo.yizhen.client;

import android.app.Activity;

import java.util.Map;

/**
 * 带界面的旧版请求：给了 FragmentActivity 时请求期间显示进度框，失败时弹出提示；
 * activity 为 null 时在后台静默执行。设置 isCancelled 后不再关闭进度框，也不提示。
 * 界面部分和 BGPostTask 共用（{@link BGTaskUi}）。
 */
public class BGTask extends APIFunction {

	private final BGTaskUi ui;
	public boolean isCancelled;

	public BGTask(boolean isPost, Map<String, Object> ps, String path,
			Activity activity) {
		this(isPost, ps, path, activity, BGTaskUi.NODATA_MSG, -1);
	}

	/**
	 * nodataMsg 为 null 时没有数据也不提示
	 */
	public BGTask(boolean isPost, Map<String, Object> ps, String path,
			Activity activity, String nodataMsg) {
		this(isPost, ps, path, activity, nodataMsg, -1);
	}

	/**
	 * loadingResId 为进度框里显示的图片，0 或 -1 用默认的转圈；这时没有数据不提示
	 */
	public BGTask(boolean isPost, Map<String, Object> ps, String path,
			Activity activity, int loadingResId) {
		this(isPost, ps, path, activity, null, loadingResId);
	}

	private BGTask(boolean isPost, Map<String, Object> ps, String path,
			Activity activity, String nodataMsg, int loadingResId) {
		super(activity, isPost, ps, path);
		this.ui = new BGTaskUi(activity, loadingResId, nodataMsg, "bgtask");
		this.isCancelled = false;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		ui.showDialog();
	}

	@Override
	public void onSuccess(APIFunction api, Object resObj) {
		ui.onSuccess(this.isCancelled);
	}

	@Override
	public void onFail(APIFunction api, String errMsg) {
		ui.onFail(this.isCancelled, errMsg);
	}
}
