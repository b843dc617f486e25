/*
 * Stand-in for the WeChat SDK (no WeChat app is installed here): the app's handle to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	/**
	 * Reads the answer WeChat started the app's callback activity with and passes it to the
	 * handler; false when the intent carries none.
	 */
	boolean handleIntent(android.content.Intent intent, IWXAPIEventHandler handler);
}
