/*
 * Stand-in for the WeChat SDK (no WeChat app is installed here): the request that shares a message
 * to a chat (WXSceneSession) or to the moments timeline (WXSceneTimeline).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
