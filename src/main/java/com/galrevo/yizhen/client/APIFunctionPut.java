package com.galrevo.yizhen.client;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * PUT 请求。isManualUrl 为 true 时参数（和 uid、token）都放在地址的查询串里；
 * isStringEntity 为 true 时正文是给定的 JSON；否则参数以表单正文发送。
 * res 为 0 或 15（暂无数据，由 onSuccess 自行处理）时调用 onSuccess。
 */
public abstract class APIFunctionPut extends AsyncTask<Void, Void, String> {

	private static final String TAG = "APIFunctionPut";

	protected Context ctx;
	protected String path;
	protected Map<String, Object> params;
	private boolean isManualUrl;
	private boolean isStringEntity;
	private JSONObject entity;

	public APIFunctionPut(Context ctx, Boolean isManualUrl,
			Boolean isStringEntity, String path, JSONObject entity) {
		super();
		this.ctx = ctx;
		this.path = path;
		this.isManualUrl = isManualUrl != null && isManualUrl.booleanValue();
		this.isStringEntity = isStringEntity != null
				&& isStringEntity.booleanValue();
		this.entity = entity;
		this.params = new LinkedHashMap<String, Object>();
	}

	public APIFunctionPut(Context ctx, Map<String, Object> ps, String path) {
		this(ctx, Boolean.FALSE, Boolean.FALSE, path, null);
		if (ps != null) {
			this.params.putAll(ps);
		}
	}

	public void setParam(String key, String value) {
		params.put(key, value);
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... v) {
		Map<String, Object> ps = new LinkedHashMap<String, Object>(params);
		APIManager.shared().addAuthParams(ps);
		String url = APIManager.shared().getURL(path);
		try {
			if (isManualUrl) {
				return APIFunction.httpRequest("PUT",
						APIManager.appendQuery(url, APIFunction.formEncode(ps)),
						null, new byte[0]);
			}
			if (isStringEntity) {
				String json = entity != null ? entity.toString() : "{}";
				return APIFunction.httpRequest("PUT",
						APIManager.appendQuery(url, APIFunction.formEncode(ps)),
						"application/json; charset=UTF-8",
						json.getBytes("UTF-8"));
			}
			return APIFunction.httpRequest("PUT", url,
					"application/x-www-form-urlencoded; charset=UTF-8",
					APIFunction.formEncode(ps).getBytes("UTF-8"));
		} catch (IOException e) {
			Log.w(TAG, "put " + url + " failed: " + e);
			return null;
		}
	}

	public abstract void onSuccess(APIFunctionPut api, Object resObj);

	public void onFail(APIFunctionPut api, String errMsg) {
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			onFail(this, APIFunction.NET_ERROR);
			return;
		}
		JSONObject jobj = APIFunction.parse(result);
		if (jobj == null) {
			onFail(this, "服务器返回的数据有误");
			return;
		}
		int code = APIFunction.resCode(jobj);
		if (code == 0 || code == 15) {
			onSuccess(this, jobj);
		} else {
			onFail(this, APIFunction.errorMessage(code, jobj));
		}
	}
}
