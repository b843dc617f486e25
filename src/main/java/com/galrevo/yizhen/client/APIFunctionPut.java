/*
 * Sends a PUT in one of three shapes chosen by the constructor flags. The parameters carry uid and
 * token, and both res 0 and res 15 go to onSuccess.
 */
package com.galrevo.yizhen.client;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * PUT 请求。isManualUrl 为 true 时参数（和 uid、token）都放在地址的查询串里；
 * isStringEntity 为 true 时正文是给定的 JSON；否则参数以表单正文发送。
 * res 为 0 或 15（暂无数据，由 onSuccess 自行处理）时调用 onSuccess。
 * 不带 clienttype。各请求类共用的部分在 {@link APIRequest} 中。
 */
public abstract class APIFunctionPut extends APIRequest {

	private static final String TAG = "APIFunctionPut";

	/**
	 * Both flags stay false with the map constructor, which selects the form-body shape.
	 */
	private boolean isManualUrl;
	private boolean isStringEntity;
	private JSONObject entity;

	public APIFunctionPut(Context ctx, Boolean isManualUrl,
			Boolean isStringEntity, String path, JSONObject entity) {
		// This constructor passes no map, so ps in sendRequest holds only uid and token, plus
		// anything added through setParam.
		super(ctx, path, null, TAG, "put");
		// A null Boolean counts as false.
		this.isManualUrl = isManualUrl != null && isManualUrl.booleanValue();
		this.isStringEntity = isStringEntity != null
				&& isStringEntity.booleanValue();
		this.entity = entity;
	}

	public APIFunctionPut(Context ctx, Map<String, Object> ps, String path) {
		super(ctx, path, ps, TAG, "put");
	}

	@Override
	boolean wantsClientType() {
		return false;
	}

	@Override
	String sendRequest(String url, Map<String, Object> ps) throws IOException {
		if (isManualUrl) {
			// In manual-URL mode every parameter goes in the query string. The body is empty and
			// no Content-Type header is set.
			return httpRequest("PUT",
					APIManager.appendQuery(url, formEncode(ps)),
					null, new byte[0]);
		}
		if (isStringEntity) {
			// A null entity is sent as the empty object "{}". uid and token still travel in the
			// query string.
			String json = entity != null ? entity.toString() : "{}";
			return httpRequest("PUT",
					APIManager.appendQuery(url, formEncode(ps)),
					"application/json; charset=UTF-8",
					json.getBytes("UTF-8"));
		}
		// In the default shape the form-encoded parameters form the body, and the URL is left as
		// built.
		return httpRequest("PUT", url,
				"application/x-www-form-urlencoded; charset=UTF-8",
				formEncode(ps).getBytes("UTF-8"));
	}

	@Override
	boolean acceptsCode(int code) {
		return code == 0 || code == 15;
	}

	public abstract void onSuccess(APIFunctionPut api, Object resObj);

	public void onFail(APIFunctionPut api, String errMsg) {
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
