/*
 * Stand-in for the Umeng social SDK's WeChat callback activity. WeChat starts the app's
 * wxapi.WXEntryActivity (a subclass) with its answer to a share as intent extras; this hands the
 * intent to the WeChat SDK stand-in (IWXAPI.handleIntent), logs the answer and closes. An intent
 * that carries no answer closes it at once. No WeChat app is installed here, so only a test starts it.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXCallbackActivity";

	protected IWXAPI mWxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWxApi = WXAPIFactory.createWXAPI(this, null);
		if (!mWxApi.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!mWxApi.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i(TAG, "WeChat answered " + resp.transaction + ": " + resp.errCode
				+ (resp.errCode == BaseResp.ErrCode.ERR_OK ? " (done)" : " (" + resp.errStr + ")"));
		finish();
	}
}
