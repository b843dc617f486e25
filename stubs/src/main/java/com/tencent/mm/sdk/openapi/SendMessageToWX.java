/*
 * Stand-in for the WeChat SDK (no WeChat app is installed here): the request that shares a message
 * to a chat (WXSceneSession) or to the moments timeline (WXSceneTimeline), and WeChat's answer (Resp).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}

	/** WeChat's answer to a Req. */
	public static class Resp extends BaseResp {

		public static final int TYPE = 2;

		public Resp() {
		}

		public Resp(android.os.Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
