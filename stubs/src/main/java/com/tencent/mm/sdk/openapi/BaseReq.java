/*
 * Stand-in for the WeChat SDK (no WeChat app is installed here): a request to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	/** Identifies the request in WeChat's answer. */
	public String transaction;
}
