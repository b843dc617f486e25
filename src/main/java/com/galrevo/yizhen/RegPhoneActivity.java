/*
 * Registers an account by phone, step one: on every resume it fetches a captcha image from the
 * server and keeps the session id returned with it, and tapping the image fetches a new one. The
 * get-code button sends the typed phone number, the typed captcha text and that stored session id
 * to the pre-signup endpoint. On success it opens the second step, passing the phone number as the
 * "phone" extra. The other links open email registration, login or the boot screen, and the menu
 * item continues as a temporary user.
 */
package com.galrevo.yizhen;

import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import com.galrevo.yizhen.act.MainActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.BGTask;
import com.loopj.android.image.SmartImageView;

import org.json.JSONObject;

public class RegPhoneActivity extends FragmentActivity implements View.OnClickListener {
	private EditText phonenum;
	private EditText captcha;
	private SmartImageView captchaView;
	/**
	 * Set only by the captcha success callback and sent with the get-code request alongside the
	 * typed code; it is null until the first captcha response arrives.
	 */
	private String sessionid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_phone);
		
		phonenum = (EditText)findViewById(R.id.phonenum);
		captcha = (EditText)findViewById(R.id.captcha);
		captchaView = (SmartImageView)findViewById(R.id.captchaView);
		captchaView.setOnClickListener(this);
		((Button)findViewById(R.id.get_code)).setOnClickListener(this);
		((TextView)findViewById(R.id.use_email_reg)).setOnClickListener(this);
		((TextView)findViewById(R.id.ready_has_account)).setOnClickListener(this);
		((TextView)findViewById(R.id.back_look_whatyizhendo)).setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.reg, menu);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			// Read at click time into finals, so the success callback forwards the phone that was
			// actually submitted even if the field changes while the request runs.
			final String phone = phonenum.getText().toString();
			final String code = captcha.getText().toString();
			BGTask task = new BGTask(true, null, "user/signup/telephone_pre", this) {
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					Intent it = new Intent(RegPhoneActivity.this, RegPhoneStep2Activity.class);
					it.putExtra("phone", phone);
					startActivity(it);
				}
			};
			task.setParam("telephone", phone);
			task.setParam("sessionid", sessionid);
			task.setParam("verifycode", code);
			task.execute();
			break;
		case R.id.use_email_reg:
			Intent it = new Intent(this, RegEmailActivity.class);
			// With CLEAR_TOP, an existing email registration screen in the task is brought forward
			// and the activities above it are removed, instead of a second copy being stacked.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;
		case R.id.captchaView:
			refreshCaptcha();
			break;
		case R.id.ready_has_account:
			it = new Intent(this, LoginActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;
		case R.id.back_look_whatyizhendo:
			// No flag here, so the boot screen is pushed on top and this screen stays beneath it.
			it = new Intent(this, BootActivity.class);
			startActivity(it);
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.no_reg) {
			// The no-register menu item switches the shared API manager to a temporary user before
			// opening the main screen with CLEAR_TOP; every other item goes to the default
			// handling.
			APIManager.shared().setTempUser();
			Intent it = new Intent(this, MainActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void refreshCaptcha() {
		// The captcha field stays disabled while a new image loads and is re-enabled on both
		// success and failure, so a failed fetch never leaves it locked.
		captcha.setEnabled(false);
		BGTask task = new BGTask(false, null, "jcaptchaandroid?clienttype=1", this) {
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				JSONObject obj = (JSONObject)resObj;
				// optString yields an empty string for a missing key; the new id replaces the old
				// one, so the image on screen and the id sent always come from the same response.
				sessionid = obj.optString("sessionid");
				captchaView.setImageUrl(obj.optString("imgurl"));
				captcha.setEnabled(true);
			}
			public void onFail(APIFunction api, String errMsg) {
				super.onFail(api, errMsg);
				captcha.setEnabled(true);
			}
		};
		task.setParam("clienttype", "1");
		task.execute();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate means that coming back from step two or another
		// screen also gets a fresh image and session id.
		refreshCaptcha();
	}

}
