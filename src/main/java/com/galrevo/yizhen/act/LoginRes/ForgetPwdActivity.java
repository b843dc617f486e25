/*
 * Implements the forgotten-password screen: the user enters a phone number, requests a
 * verification code, then submits the phone and code to the server. Two text watchers keep
 * accountValid and pwValid current, and combine them into loginAvailable, which recolours the
 * submit button and gates onClick. getVerfyData posts the phone number and, on success, starts the
 * TimeCount countdown that locks the code button. uploadForget posts phone and code, and on
 * success stores the phone and hands the server's "data" string to PwdResetActivity before
 * closing.
 */
package com.galrevo.yizhen.act.LoginRes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends myBaseActivity implements OnClickListener {

	private TextView tv_login,tv_hide_user,tv_hide_pwd,tv_verify;
	private Button btn_arrow_user,btn_arrow_pwd,btn_ok;
	private EditText et_username,et_pwd;	
	/**
	 * Countdown shared by getVerfyData, which starts it, and onDestroy, which cancels it; it is
	 * created in initView, so onDestroy depends on onCreate having run.
	 */
	private TimeCount time;
	private LinearLayout ll;
	
	/**
	 * Set only by the two text watchers; loginAvailable is always their AND, and onClick reads it
	 * to decide whether submitting is allowed.
	 */
	private boolean accountValid = false;
	private boolean pwValid = false;
	private boolean loginAvailable = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		initView();
		initEvent();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops later onTick/onFinish callbacks from writing to tv_verify after the
		// activity is gone.
		time.cancel();
		super.onDestroy();
	}
	
	private void initView() {
		tv_login=(TextView) findViewById(R.id.tv_login);
		tv_hide_user=(TextView) findViewById(R.id.tv_hide_user);
		btn_arrow_user=(Button) findViewById(R.id.btn_arrow_user);
		et_username=(EditText) findViewById(R.id.et_username);
		tv_hide_pwd=(TextView) findViewById(R.id.tv_hide_pwd);
		btn_arrow_pwd=(Button) findViewById(R.id.btn_arrow_pwd);
		et_pwd=(EditText) findViewById(R.id.et_pwd);
		tv_verify=(TextView) findViewById(R.id.tv_verify);
		tv_verify.setClickable(true);
		btn_ok=(Button) findViewById(R.id.btn_login);
		ll=(LinearLayout) findViewById(R.id.ll);
		
		// 120 s countdown before a new verification code can be requested
		time = new TimeCount(120000, 1000); 
		
		// Both fields use the phone keypad, because et_pwd holds the numeric verification code
		// rather than a password.
		et_username.setInputType(InputType.TYPE_CLASS_PHONE);
		et_pwd.setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	private void initEvent() {
		tv_login.setOnClickListener(this);
		tv_verify.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		// Tapping the background moves focus to the layout and hides the keyboard; the focus loss
		// fires the field focus listeners below, which restore hints and grey labels. Returning
		// false lets the touch continue to other handlers.
		ll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll.setFocusable(true); 
				ll.setFocusableInTouchMode(true); 
				ll.requestFocus(); 
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				return false;
			}
		});
		// On focus, shows the blue floating label and arrow and clears the hint; on blur, an empty
		// field gets its hint back and loses the label, while a filled field keeps a grey label.
		et_username.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					tv_hide_user.setVisibility(View.VISIBLE);
					tv_hide_user.setTextColor(Color.parseColor("#29b5cf"));
					btn_arrow_user.setVisibility(View.VISIBLE);
					et_username.setHint("");
				}else{
					if(et_username.getText().toString().trim().length()==0){
						et_username.setHint("手机号码");
						tv_hide_user.setVisibility(View.INVISIBLE);
					}else{
						tv_hide_user.setVisibility(View.VISIBLE);
						tv_hide_user.setTextColor(getResources().getColor(R.color.grey_text));
					}
					btn_arrow_user.setVisibility(View.INVISIBLE);
				}
			}
		});
		et_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					tv_hide_pwd.setVisibility(View.VISIBLE);
					tv_hide_pwd.setTextColor(Color.parseColor("#29b5cf"));
					btn_arrow_pwd.setVisibility(View.VISIBLE);
					et_pwd.setHint("");
				}else{
					if(et_pwd.getText().toString().trim().length()==0){
						et_pwd.setHint("手机验证码");
						tv_hide_pwd.setVisibility(View.INVISIBLE);
					}else{
						tv_hide_pwd.setVisibility(View.VISIBLE);
						tv_hide_pwd.setTextColor(getResources().getColor(R.color.grey_text));
					}
					btn_arrow_pwd.setVisibility(View.INVISIBLE);
				}
			}
		});
		et_username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Phone validity comes from ValidateUtil.isMobileNO on the trimmed text and is
				// recomputed on every edit.
				if(ValidateUtil.isMobileNO(et_username.getText().toString().trim())){
					accountValid = true;
				}else{
					accountValid = false;
				}
				// Both watchers run this same check, so editing either field re-evaluates the
				// pair; only the background changes, and the button stays clickable while onClick
				// checks loginAvailable.
				if(accountValid&&pwValid){
					loginAvailable = true;
					btn_ok.setBackgroundResource(R.drawable.btn_custom_noborder_bggreen);
				}else{
					loginAvailable = false;
					btn_ok.setBackgroundResource(R.drawable.btn_custom_noborder_btngrey);
				}
			}
		});
		et_pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The code counts as complete at six or more trimmed characters, e.g. "12345"
				// keeps the button grey and "123456" turns it green.
				if(et_pwd.getText().toString().trim().length()>=6){
					pwValid = true;
				}else{
					pwValid = false;
				}
				if(accountValid&&pwValid){
					loginAvailable = true;
					btn_ok.setBackgroundResource(R.drawable.btn_custom_noborder_bggreen);
				}else{
					loginAvailable = false;
					btn_ok.setBackgroundResource(R.drawable.btn_custom_noborder_btngrey);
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
		case R.id.tv_verify:
			// A code is requested only for a phone number that passes validation; otherwise a
			// toast asks for an 11-digit number.
			if(accountValid){
				getVerfyData();
			}else{
				Toast.makeText(this, "请输入11位手机号", 0).show();
			}
			break;
			case R.id.btn_login:
				// A tap while the inputs are incomplete does nothing.
				if(loginAvailable){
					uploadForget();
				}
				break;
		default:
			break;
		}
		
	}
	/**
	 * Sends the trimmed code and phone; the outcome arrives asynchronously in the callback, which
	 * opens PwdResetActivity or shows a retry toast.
	 */
	private void uploadForget(){
        Map<String,String> params=new HashMap<String, String>();
        params.put("code", et_pwd.getText().toString().trim());
        params.put("phone",et_username.getText().toString().trim());
        httpPost("https://api.example/yiserver/v3/common/forget", params, new RequestCallBack() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String res = json.getString("res");
					// res "0" means the code was accepted: the phone is saved through AppSetting
					// and the raw "data" string goes to PwdResetActivity as the "data" extra,
					// after which this screen closes.
					if("0".equals(res)){
						String data = json.getString("data");
						AppSetting.saveTel(ForgetPwdActivity.this, et_username.getText().toString().trim());
						Intent i = new Intent(ForgetPwdActivity.this, PwdResetActivity.class);
						i.putExtra("data", data);
						startActivity(i);
						finish();
					}else{
						Log.e("ForgetPwdActivity", res);
						Toast.makeText(ForgetPwdActivity.this, "验证失败，请重试", 0).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ForgetPwdActivity.this, "验证失败，请重试", 0).show();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures are only logged; the user gets no message.
				Log.e("ForgetPwdActivity", error.toString());
			}
		});
	}
	
	
	/**
	 * Asks the server to send a code to the entered phone; only a res of "0" starts the countdown.
	 */
	private void getVerfyData(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone",et_username.getText().toString().trim());
        httpPost("https://api.example/yiserver/v3/common/forgetValidate", params, new RequestCallBack() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String res = json.getString("res");
					if("0".equals(res)){
						// Greys the label, then starts the timer, whose ticks replace the label
						// text with the seconds remaining.
						tv_verify.setTextColor(getResources().getColor(R.color.topic_user_content));
						time.start();
					}else if("808".equals(res)){
						Toast.makeText(ForgetPwdActivity.this, "该手机号暂未注册", 0).show();
					}else{
						Log.e("ForgetPwdActivity", res);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("ForgetPwdActivity", error.toString());
			}
		});;
	}
	
	/**
	 * Inner countdown that drives tv_verify. Each tick writes whole seconds and disables clicks,
	 * and the finish restores the blue colour, shows a "get code again" label and re-enables
	 * clicks.
	 */
	class TimeCount extends CountDownTimer {        
        public TimeCount(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
                tv_verify.setTextColor(Color.parseColor("#29b5cf"));
                tv_verify.setText("重获验证码");
                tv_verify.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
                // Integer division drops the milliseconds, e.g. 45300 ms left shows "45".
                tv_verify.setText(millisUntilFinished / 1000 + "");
                tv_verify.setClickable(false);
        }
	}

}
