/*
 * Stand-in for the WeChat SDK (no WeChat app is installed here): what handleIntent hands WeChat's
 * requests and answers to (the app's wxapi callback activity).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
