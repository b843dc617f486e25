/*
 * Rebinds the account, identified by the uid and token read from AppSetting, to a new phone
 * number. refreshCaptcha picks a random seed and loads the captcha image for it. sendVerifyCode
 * posts the phone number, that seed and the typed captcha to request an SMS code, then starts a
 * countdown that blocks resending. uploadData posts the SMS code and the new number, and on
 * success returns the number to the caller as the activity result. The seed field is shared state:
 * failed replies call refreshCaptcha, which replaces both the seed and the image.
 */
package com.galrevo.yizhen.myprofile;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.ValidateUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyTeleActivity extends myBaseActivity implements View.OnClickListener{

	private ImageView iv_back;
	private TextView tv_selector;
	private EditText et_tel;
	private EditText et_verifyword;
	private EditText et_captcha;
	private TextView tv_verifyword;
	private ImageView iv_captcha;
	private EditText edtInput;
	private ImageView siv;
	private TimeCount time;
	private String token;
	private String uid;
	private AlertDialog.Builder builder;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifytele);
		
		// Both values are read once here and sent with each request, so a change made elsewhere
		// while this screen is open is not picked up.
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);
		p = Pattern.compile("^1[3-9]{1}\\d{9}$");
		initView();
		initEvent();
	}
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_selector = (TextView) findViewById(R.id.tv_selector);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_verifyword = (EditText) findViewById(R.id.et_verifyword);
		tv_verifyword = (TextView) findViewById(R.id.tv_verifyword);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		iv_captcha = (ImageView) findViewById(R.id.iv_captcha);

		
		// 120000 ms with 1000 ms ticks gives about two minutes of once-per-second label updates
		// before the label is clickable again.
		time = new TimeCount(120000, 1000);
		et_tel.setInputType(InputType.TYPE_CLASS_PHONE);
		et_verifyword.setInputType(InputType.TYPE_CLASS_PHONE);
		et_captcha.setInputType(InputType.TYPE_CLASS_PHONE);

	}
	private void initEvent() {
		iv_back.setOnClickListener(this);
		tv_selector.setOnClickListener(this);
		iv_captcha.setOnClickListener(this);
		tv_verifyword.setOnClickListener(this);
		// Loads the first captcha at startup so seed is set before any sendVerifyCode call;
		// otherwise seed would still be null when put in the map.
		refreshCaptcha();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_selector:
			uploadData();
			break;
		case R.id.iv_captcha:
			refreshCaptcha();
			break;
		case R.id.tv_verifyword:
			sendVerifyCode();
			break;
		default:
			break;

		}
	}
	private void uploadData() {
		Map map = new HashMap<>();
		map.put("uid", uid);
		map.put("token", token);
		map.put("code", et_verifyword.getText().toString().trim());
		map.put("newPhone", et_tel.getText().toString().trim());
		
		this.httpPost(
			"https://api.app-server.example/yiserver/v3/common/rebindPhone", 
			map, 
			new RequestCallBack() {
				
				@Override
				public void onResponse(String response) {
					try {
						String res = new JSONObject(response).getString("res");
						// "0" means success. The new number is re-read from et_tel and handed back
						// under "newTel" with result code 165.
						if("0".equals(res)){
							Toast.makeText(ModifyTeleActivity.this, "更换手机号成功", 0).show();


							Intent i = new Intent();
							i.putExtra("newTel", et_tel.getText().toString().trim());
							setResult(165 , i);
							finish();
						
						}else{
							if("805".equals(res))
								Toast.makeText(ModifyTeleActivity.this, "该手机已被注册", 0).show();
							else if("803".equals(res))
								Toast.makeText(ModifyTeleActivity.this, "短信验证码错误", 0).show();
							
							// Every non-zero res refreshes the captcha, including codes that show
							// no toast, so the user must read and type a new captcha before
							// requesting another SMS.
							refreshCaptcha();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}
		);
	}
	
	
	/**
	 * The seed sent here is the one whose image is currently shown, so the typed captcha and the
	 * seed describe the same image.
	 */
	private void sendVerifyCode() {
		Map map = new HashMap<>();
		map.put("phone", et_tel.getText().toString().trim());
		map.put("seed", seed);
		map.put("captcha", et_captcha.getText().toString().trim());
		
		this.httpPost(
			"https://api.app-server.example/yiserver/v3/common/validate", 
			map, 
			new RequestCallBack() {
				
				private String res;
	
				@Override
				public void onResponse(String response) {
					JSONObject object;
					try {
						object = new JSONObject(response);
						res = object.getString("res");
						if("0".equals(res)){
							Toast.makeText(ModifyTeleActivity.this, "短信发送成功", 0).show();
							// The timer starts only after a successful send; onTick then keeps the
							// label unclickable while it counts.
							time.start();
						}else{
							if("805".equals(res))
								Toast.makeText(ModifyTeleActivity.this, "该手机已被注册", 0).show();
							else
								Log.e("registerActivity", res);
							refreshCaptcha();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}
		);

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks, so onTick and onFinish do not touch views after the
		// activity is destroyed.
		time.cancel();
		super.onDestroy();
	}
	
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Clicks are re-enabled in any case, but the label text is reset only when et_tel holds a
		 * number ValidateUtil accepts; otherwise the last tick's text stays.
		 */
		public void onFinish() {
			tv_verifyword.setClickable(true);
			if (ValidateUtil.isMobileNO(et_tel.getText().toString()))
				tv_verifyword.setText("获取验证码");
		}

		public void onTick(long millisUntilFinished) {
			tv_verifyword.setClickable(false);
			// Integer division rounds down, e.g. 119500 ms left shows 119.
			tv_verifyword.setText(millisUntilFinished / 1000 + "秒");
		}

	}
	private String seed;
	private Pattern p;

	private void refreshCaptcha() {
		Random r = new Random();
		// nextInt(899999) returns 0 to 899998, so seed is a six-digit string from 100000 to
		// 999998; e.g. 23456 gives "123456".
		seed = 100000+ r.nextInt(899999) + "";
		Picasso.with(this).load("https://api.app-server.example/yiserver/v3/common/captcha?seed="+ seed).into(iv_captcha);
	}
}
