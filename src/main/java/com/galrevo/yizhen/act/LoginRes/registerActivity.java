/*
 * First registration step: the user enters a phone number and the digits from a captcha image. A
 * six-digit random seed s loads the captcha image through Picasso and is sent with the typed code,
 * so the check runs against that same image. Tapping the image, or a failed validation, replaces
 * the seed and reloads the image. Two text watchers keep accountValid and pwValid, and
 * loginAvailable is their AND. When validation returns "0", the phone number is saved,
 * registerActivity2 starts with it, and this screen finishes.
 */
package com.galrevo.yizhen.act.LoginRes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class registerActivity extends myBaseActivity implements View.OnClickListener {

	private TextView tv_login;
	private TextView tv_hide_user;
	private EditText et_username;
	private Button btn_arrow_user;
	private TextView tv_hide_pwd;
	/**
	 * Despite the name, this field takes the captcha digits; its blank hint asks for the number
	 * shown in the image.
	 */
	private EditText et_pwd;
	private Button btn_arrow_pwd;
	private ImageView iv_verify;
	private Button btn_register;
	private LinearLayout ll;
	private boolean accountValid = false;
	private boolean pwValid = false;
	/**
	 * Equal to accountValid && pwValid, recomputed by both text watchers; onClick calls
	 * getVerfyData only when it is true.
	 */
	private boolean loginAvailable = false;
	/**
	 * The current captcha seed; it must match the image on screen, because getVerfyData sends it
	 * with the typed code.
	 */
	private String s = "";
	/**
	 * Created once and reused for every new seed.
	 */
	private Random ran;
	private boolean isFromRegister2;
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		isFromRegister2 = getIntent().getBooleanExtra("isFromRegister2", false);
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		ran = new Random();
		// 追加6位随机数字作为验证码图片的种子
		for (int i = 0; i < 6; i++) {
			// Each pass appends one digit from 0 to 9, e.g. "" → "4" → "40" … → "407193"; as a
			// string, leading zeros are kept.
			s = s + ran.nextInt(10);
		}
		// initView must run before IninData, which loads into iv_verify; initView also reads
		// isFromRegister2 and phoneNumber, set just above.
		initView();
		IninData();
		initEvent();
	}

	private void initView() {
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_hide_user = (TextView) findViewById(R.id.tv_hide_user);
		btn_arrow_user = (Button) findViewById(R.id.btn_arrow_user);
		et_username = (EditText) findViewById(R.id.et_username);
		tv_hide_pwd = (TextView) findViewById(R.id.tv_hide_pwd);
		btn_arrow_pwd = (Button) findViewById(R.id.btn_arrow_pwd);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		iv_verify = (ImageView) findViewById(R.id.iv_verify);
		btn_register = (Button) findViewById(R.id.btn_login);
		ll = (LinearLayout) findViewById(R.id.ll);

		et_username.setInputType(0x03);
		et_pwd.setInputType(0x03);
		
		// Runs before initEvent attaches the text watchers, so this prefill does not pass through
		// them.
		if (isFromRegister2) {
			btn_register.setText("重新获取验证码");
			et_username.setText(phoneNumber);
		}
	}

	private void IninData() {
		Picasso.with(this)
				.load("https://api.app.example/yiserver/v3/common/captcha?seed="
						+ s).into(iv_verify);
	}

	private void initEvent() {
		tv_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		iv_verify.setOnClickListener(this);
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Moving focus to the layout makes the edit texts lose focus, which runs their
				// focus-loss handlers before the keyboard is hidden; returning false lets the
				// touch continue.
				ll.setFocusable(true);
				ll.setFocusableInTouchMode(true);
				ll.requestFocus();
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}

		});
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus gained highlights the label and clears the hint; focus lost with blank
				// trimmed text restores the hint, otherwise the label turns grey.
				if (hasFocus) {
					tv_hide_user.setVisibility(View.VISIBLE);
					tv_hide_user.setTextColor(Color.parseColor("#29b5cf"));
					btn_arrow_user.setVisibility(View.VISIBLE);
					et_username.setHint("");
				} else {

					if (et_username.getText().toString().trim().length() == 0) {
						et_username.setHint("手机号码");
						tv_hide_user.setVisibility(View.INVISIBLE);
					} else {
						tv_hide_user.setVisibility(View.VISIBLE);
						tv_hide_user.setTextColor(getResources().getColor(R.color.grey_text));
					}
					btn_arrow_user.setVisibility(View.INVISIBLE);

				}
			}
		});
		et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tv_hide_pwd.setVisibility(View.VISIBLE);
					tv_hide_pwd.setTextColor(Color.parseColor("#29b5cf"));
					btn_arrow_pwd.setVisibility(View.VISIBLE);
					et_pwd.setHint("");
				} else {
					if (et_pwd.getText().toString().trim().length() == 0) {
						et_pwd.setHint("输入图中的数字码");
						tv_hide_pwd.setVisibility(View.INVISIBLE);

					} else {
						tv_hide_pwd.setVisibility(View.VISIBLE);
						tv_hide_pwd.setTextColor(getResources().getColor(R.color.grey_text));
					}
					btn_arrow_pwd.setVisibility(View.INVISIBLE);

				}
			}
		});
		et_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// accountValid follows ValidateUtil.isMobileNO on the trimmed text.
				if (ValidateUtil.isMobileNO(et_username.getText().toString()
						.trim())) {
					accountValid = true;
				} else {
					accountValid = false;
				}
				// Only the colour changes here; the button stays clickable, and onClick checks
				// loginAvailable instead.
				if (accountValid && pwValid) {
					loginAvailable = true;
					btn_register
							.setBackgroundResource(R.drawable.btn_custom_noborder_bggreen);
				} else {
					loginAvailable = false;
					btn_register
							.setBackgroundResource(R.drawable.btn_custom_noborder_btngrey);
				}
			}

		});

		et_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checked on trimmed text, e.g. "12345" gives false and "123456" gives true.
				if (et_pwd.getText().toString().trim().length() >= 6) {
					pwValid = true;
				} else {
					pwValid = false;
				}
				if (accountValid && pwValid) {
					loginAvailable = true;
					btn_register
							.setBackgroundResource(R.drawable.btn_custom_noborder_bggreen);
				} else {
					loginAvailable = false;
					btn_register
							.setBackgroundResource(R.drawable.btn_custom_noborder_btngrey);
				}
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			finish();
			break;
		case R.id.btn_login:
			if (loginAvailable) {
				getVerfyData();
			} else {
				// With a valid phone but a short code, the tap does nothing and shows no message.
				if(!accountValid){
					Toast.makeText(this, "请输入手机号", 0).show();
				}
			}
			break;
		case R.id.iv_verify:
			// Each refresh replaces s with a new six-digit seed.
			s = "";
			for (int i = 0; i < 6; i++) {
				s = s + ran.nextInt(10);
			}
			Picasso.with(this)
					.load("https://api.app.example/yiserver/v3/common/captcha?seed="
							+ s).into(iv_verify);
			break;

		default:
			break;
		}
	}

	private void getVerfyData() {
		// The trimmed number is stored before the request, whatever its outcome.
		AppSetting.saveTel(this, et_username.getText().toString().trim());
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", et_username.getText().toString().trim());
		// The seed of the image the user read, paired with the typed captcha.
		params.put("seed", s);
		params.put("captcha", et_pwd.getText().toString().trim());
		httpPost("https://api.app.example/yiserver/v3/common/validate", params, new RequestCallBack() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String res = obj.getString("res");
					if ("0".equals(res)) {
						Toast.makeText(registerActivity.this, "短信发送成功", 0)
								.show();
						// These calls use the untrimmed text, while the request used the trimmed
						// one.
						AppSetting.savePhoneNumber(registerActivity.this,
								et_username.getText().toString());
						startActivity(new Intent(registerActivity.this,
								registerActivity2.class)
								.putExtra("phoneNumber", et_username.getText()
										.toString()));
						// Finishing removes this screen, so Back from the next screen does not
						// return here.
						finish();
					} else {
						// 805 means the number is already registered. Every failure code then
						// loads a new captcha, so the next attempt is checked against a new image
						// and a new seed.
						if ("805".equals(res)) {
							Toast.makeText(registerActivity.this, "该手机已被注册", 0)
									.show();
						} else {
							Log.e("registerActivity", res);
						}
						s = "";
						for (int i = 0; i < 6; i++) {
							s = s + ran.nextInt(10);
						}
						Picasso.with(registerActivity.this)
								.load("https://api.app.example/yiserver/v3/common/captcha?seed="
										+ s).into(iv_verify);
					}
				} catch (JSONException e) {
					// A parse failure leaves the seed and image unchanged.
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged; the seed is kept, so the same image can be tried
				// again.
				Log.e("registerActivity", error.toString());
			}
		});
	}
}
