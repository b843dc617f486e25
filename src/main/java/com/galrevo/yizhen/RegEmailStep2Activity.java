/*
 * Second step of email sign-up. It shows the email received from step one, collects the code,
 * nickname and password, and posts them to user/signup/email. On success it opens login prefilled
 * with the nickname as account plus the password. A resend link repeats the code request for the
 * same email, and another link shows the bundled privacy page.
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

public class RegEmailStep2Activity extends FragmentActivity implements View.OnClickListener {

	private String email;
	private EditText verifycode;
	private EditText nickname;
	private EditText password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The email comes only from the launching intent's email extra and cannot be edited on
		// this screen.
		this.email = getIntent().getStringExtra("email");
		setContentView(R.layout.activity_reg_email_step2);		
		((TextView)findViewById(R.id.emailview)).setText(this.email);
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
			BGTask task = new BGTask(true,null,"user/signup/email",this) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					Intent it = new Intent(RegEmailStep2Activity.this,LoginActivity.class);
					// Login gets the nickname as the account and the password typed here.
					it.putExtra("account", nickname.getText().toString());
					it.putExtra("password", password.getText().toString());
					startActivity(it);
				}
			};
			task.setParam("username",nickname.getText().toString());
			task.setParam("password", password.getText().toString());
			task.setParam("email", this.email);
			// role is always the fixed string 0 here.
			task.setParam("role", "0");
			task.setParam("verificationCode", verifycode.getText().toString());
			task.execute();	
			break;
		case R.id.resend:
			
			// Resend calls the same endpoint as step one; its success adds nothing beyond the base
			// handling.
			BGTask task1 = new BGTask(true,null,"user/signup/email_pre",this) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
				}
			};
			task1.setParam("email",this.email);
			task1.execute();	

			break;
			
		case R.id.agree_pravicy:
			Intent it1 = new Intent(this,SimpleBrowserActivity.class);
			// The privacy page is a file bundled in the app's assets and opened in
			// SimpleBrowserActivity.
			it1.putExtra("url", "file:///android_asset/privacy.html");
			startActivity(it1);
			break;
		}
	}
}
