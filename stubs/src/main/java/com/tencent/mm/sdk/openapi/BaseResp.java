/*
 * Stand-in for the WeChat SDK (no WeChat app is installed here): WeChat's answer to a request. WeChat
 * sends it back by starting the app's wxapi.WXEntryActivity with these fields as intent extras
 * (toBundle); handleIntent reads them back (fromBundle).
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
	}

	static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
	static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
	static final String KEY_ERRSTR = "_wxapi_baseresp_errstr";
	static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";

	public int errCode;
	public String errStr;
	/** The transaction of the request this answers. */
	public String transaction;

	/** The command this answers (ConstantsAPI-style numbers: 2 = send a message to WeChat). */
	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_COMMAND_TYPE, getType());
		bundle.putInt(KEY_ERRCODE, errCode);
		bundle.putString(KEY_ERRSTR, errStr);
		bundle.putString(KEY_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERRCODE);
		errStr = bundle.getString(KEY_ERRSTR);
		transaction = bundle.getString(KEY_TRANSACTION);
	}
}
