/*
 * Registers an account by phone, step two: it shows the phone number received from step one and
 * collects the SMS code, a nickname and a password. Complete sends these to the phone signup
 * endpoint with a fixed role, and on success opens login with the nickname and password as extras.
 * Resend repeats the pre-signup request for the same phone, and the privacy link opens a bundled
 * HTML page in the in-app browser.
 */
package com.galrevo.yizhen;

import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;

public class RegPhoneStep2Activity extends FragmentActivity implements View.OnClickListener {
	private EditText verifycode;
	private EditText nickname;
	private EditText password;
	/**
	 * Taken from the "phone" extra that step one sets; null if the activity is started without it.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phone = getIntent().getStringExtra("phone");
		setContentView(R.layout.activity_reg_phone_step2);
		((TextView)findViewById(R.id.phoneview)).setText(phone);
		verifycode = (EditText)findViewById(R.id.verifycode);
		nickname = (EditText)findViewById(R.id.nickname);
		password = (EditText)findViewById(R.id.password);
		((Button)findViewById(R.id.complete)).setOnClickListener(this);
		((TextView)findViewById(R.id.resend)).setOnClickListener(this);
		findViewById(R.id.agree_pravicy).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete:
			BGTask task = new BGTask(true, null, "user/signup/tel", this) {
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					Intent it = new Intent(RegPhoneStep2Activity.this, LoginActivity.class);
					// The nickname is passed to login as the account, the same value sent as
					// username; both fields are read again when the response arrives, not at click
					// time.
					it.putExtra("account", nickname.getText().toString());
					it.putExtra("password", password.getText().toString());
					startActivity(it);
				}
			};
			task.setParam("username", nickname.getText().toString());
			task.setParam("password", password.getText().toString());
			task.setParam("tel", phone);
			// Every signup from this screen uses role "0".
			task.setParam("role", "0");
			task.setParam("verificationCode", verifycode.getText().toString());
			task.execute();
			break;
		case R.id.agree_pravicy:
			Intent it = new Intent(this, SimpleBrowserActivity.class);
			it.putExtra("url", "file:///android_asset/privacy.html");
			startActivity(it);
			break;
		case R.id.resend:
			// An empty subclass keeps the default callbacks, so a successful resend does not
			// navigate anywhere. Only the phone is sent here, without the session id and captcha
			// code that step one adds.
			task = new BGTask(true, null, "user/signup/telephone_pre", this) {};
			task.setParam("telephone", phone);
			task.execute();
			break;
		}
	}

}
