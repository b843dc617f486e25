/*
 * Stand-in for the WeChat SDK (no WeChat app is installed here): makes an IWXAPI that says WeChat
 * is not installed and sends nothing; handleIntent reads an answer WeChat would send back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	private static final String TAG = "WXAPIFactory";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new NoWeChatApi(appId);
	}

	private static class NoWeChatApi implements IWXAPI {

		private String mAppId;

		NoWeChatApi(String appId) {
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			// Nothing to register with: there is no WeChat app.
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Log.i(TAG, "WeChat is not installed; request " + (req != null ? req.transaction : null)
					+ " for app " + mAppId + " not sent");
			return false;
		}

		@Override
		public boolean handleIntent(android.content.Intent intent, IWXAPIEventHandler handler) {
			android.os.Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || handler == null
					|| extras.getInt(BaseResp.KEY_COMMAND_TYPE) != SendMessageToWX.Resp.TYPE) {
				return false;
			}
			handler.onResp(new SendMessageToWX.Resp(extras));
			return true;
		}
	}
}
