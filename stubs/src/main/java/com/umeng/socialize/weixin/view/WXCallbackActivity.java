/*
 * Stand-in for the Umeng social SDK's WeChat callback activity: WeChat is not installed here, so no
 * callback ever carries a result; if the activity is started anyway it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
