/*
 * Stand-in for the Getui push SDK (no Getui service exists here): the keys and values of the
 * broadcast that the SDK sends to the app's push receiver. The extra "action" holds GET_MSG_DATA
 * (a pass-through message in "payload", with "taskid" and "messageid") or GET_CLIENTID (the client
 * id in "clientid").
 */
package com.igexin.sdk;

public class PushConsts {

	/** Action of the broadcast to the app's receiver (its manifest intent filter names it). */
	public static final String ACTION_BROADCAST = "com.igexin.sdk.action.PUSH";

	public static final String CMD_ACTION = "action";
	public static final int GET_MSG_DATA = 10001;
	public static final int GET_CLIENTID = 10002;

	public static final String KEY_PAYLOAD = "payload";
	public static final String KEY_TASKID = "taskid";
	public static final String KEY_MESSAGEID = "messageid";
	public static final String KEY_CLIENTID = "clientid";
}
