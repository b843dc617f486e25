package com.galrevo.yizhen.client;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * 旧版接口的请求：在后台线程里向 APIManager.shared().getURL(path) 发 GET 或 POST（表单），
 * 自动带上 uid、token（和 clienttype），返回 {res, ...} 形式的 JSON。
 * res 为 0 时调用 onSuccess(整个 JSONObject)，否则调用 onFail(出错信息)。
 * 出错信息："NODATA" 表示暂无数据，"updateToken" 表示凭证需要更新，其他为可以直接显示的文字。
 * 各请求类共用的部分在 {@link APIRequest} 中。
 */
public abstract class APIFunction extends APIRequest {

	private static final String TAG = "APIFunction";

	protected boolean isPost;

	public APIFunction(Context ctx, boolean isPost, Map<String, Object> ps,
			String path) {
		super(ctx, path, ps, TAG, "request");
		this.isPost = isPost;
	}

	/**
	 * 地址里已经写了 clienttype 时不再加
	 */
	@Override
	boolean wantsClientType() {
		return path == null || path.indexOf("clienttype=") < 0;
	}

	@Override
	String sendRequest(String url, Map<String, Object> ps) throws IOException {
		String form = formEncode(ps);
		if (isPost) {
			return httpRequest("POST", url,
					"application/x-www-form-urlencoded; charset=UTF-8",
					form.getBytes("UTF-8"));
		} else {
			return httpRequest("GET", APIManager.appendQuery(url, form),
					null, null);
		}
	}

	public abstract void onSuccess(APIFunction api, Object resObj);

	public void onFail(APIFunction api, String errMsg) {
	}

	@Override
	final void deliverSuccess(JSONObject jobj) {
		onSuccess(this, jobj);
	}

	@Override
	final void deliverFail(String errMsg) {
		onFail(this, errMsg);
	}
}
