package com.galrevo.yizhen.client;

import android.app.Activity;

import java.util.Map;

/**
 * 带界面的上传：请求期间显示进度框（可指定图片），失败时弹出提示。
 * 界面部分和 BGTask 共用（{@link BGTaskUi}）。
 */
public class BGPostTask extends APIFunctionPostFile {

	private final BGTaskUi ui;
	public boolean isCancelled;

	public BGPostTask(Map<String, Object> ps, String path, Activity activity) {
		this(ps, path, activity, -1);
	}

	/**
	 * loadingResId 为进度框里显示的图片，0 或 -1 用默认的转圈
	 */
	public BGPostTask(Map<String, Object> ps, String path, Activity activity,
			int loadingResId) {
		super(activity, ps, path);
		this.ui = new BGTaskUi(activity, loadingResId, BGTaskUi.NODATA_MSG,
				"bgposttask");
		this.isCancelled = false;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		ui.showDialog();
	}

	@Override
	public void onSuccess(APIFunctionPostFile api, Object resObj) {
		ui.onSuccess(this.isCancelled);
	}

	@Override
	public void onFail(APIFunctionPostFile api, String errMsg) {
		ui.onFail(this.isCancelled, errMsg);
	}
}
