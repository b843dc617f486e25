/*
 * Implements the login screen: it enables the login button once the account field is non-empty and
 * the password has at least six characters, then posts both to the login endpoint. On a res of
 * "0", webLogin stores the password, login name, uid, token and jid through AppSetting. It then
 * starts the chat service login if ImApp.imservice exists, gives the credentials to APIManager,
 * and replaces this screen with MainActivity. Other buttons open registration, the welcome screen
 * or the forgot-password screen, clear the account field, or toggle password visibility.
 */
package com.galrevo.yizhen.act.LoginRes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends myBaseActivity implements OnClickListener {

	private LinearLayout ll;
	private ImageView iv_welcome,iv_cancel,iv_visible;
	private TextView tv_reg_newuser,tv_hide_user,tv_hide_pwd;
	private Button btn_arrow_user,btn_arrow_pwd,btn_login,btn_forget_pwd;
	private EditText et_username,et_pwd;
	/**
	 * Tracks whether the password is shown in plain text; flipped by iv_visible.
	 */
	private boolean pwVisible = false;
	/**
	 * The two text watchers recompute loginAvailable as accountValid AND pwValid, and onClick
	 * reads all three to choose between logging in and explaining the problem.
	 */
	private boolean loginAvailable = false;
	private boolean accountValid = false;
	private boolean pwValid = false;
	public static IWXAPI wxApi; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initEvent();
	}

	private void initView() {
		ll=(LinearLayout) findViewById(R.id.ll);
		iv_welcome=(ImageView) findViewById(R.id.iv_welcome);
		tv_reg_newuser=(TextView) findViewById(R.id.tv_reg_newuser);
		tv_hide_user=(TextView) findViewById(R.id.tv_hide_user);
		btn_arrow_user=(Button) findViewById(R.id.btn_arrow_user);
		et_username=(EditText) findViewById(R.id.et_username);
		iv_cancel=(ImageView) findViewById(R.id.iv_cancel);
		tv_hide_pwd=(TextView) findViewById(R.id.tv_hide_pwd);
		btn_arrow_pwd=(Button) findViewById(R.id.btn_arrow_pwd);
		et_pwd=(EditText) findViewById(R.id.et_pwd);
		iv_visible=(ImageView) findViewById(R.id.iv_visible);
		btn_login=(Button) findViewById(R.id.btn_login);
		// The button starts unclickable; the watchers switch clickability and colour together once
		// both fields are valid.
		btn_login.setClickable(false);
		btn_forget_pwd=(Button) findViewById(R.id.btn_forget_pwd);
	}

	private void initEvent() {
		iv_welcome.setOnClickListener(this);
		tv_reg_newuser.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
		iv_visible.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_forget_pwd.setOnClickListener(this);
		// Tapping the background pulls focus onto the layout and hides the keyboard, which sends
		// the field focus listeners into their blur branches; returning false lets the touch pass
		// on.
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
		// field gets the phone/email hint back and loses its label, and a filled field keeps a
		// grey label.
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
				 		et_username.setHint("手机号/邮箱");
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
						et_pwd.setHint("密码");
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
				// The clear icon is shown only while the account field has non-blank text.
				if(et_username.getText().toString().trim().length() == 0){
					iv_cancel.setVisibility(View.GONE);
				}else{
					iv_cancel.setVisibility(View.VISIBLE);
				}
				// Any non-blank account text counts as valid; no phone or email format is checked.
				if(!TextUtils.isEmpty(et_username.getText().toString().trim())){
					accountValid = true;
				}else{
					accountValid = false;
				}
				if(accountValid&&pwValid){
					loginAvailable = true;
					btn_login.setBackgroundResource(R.drawable.btn_custom_noborder_bggreen);
					btn_login.setClickable(true);
				}else{
					loginAvailable = false;
					btn_login.setBackgroundResource(R.drawable.btn_custom_noborder_btngrey);
					btn_login.setClickable(false);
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
				// Uses the untrimmed length, so spaces count: "12345" is invalid (5), while
				// "123456" or " 12345" is valid (6).
				if(et_pwd.getText().toString().length() > 5){
					pwValid= true;
				}else{
					pwValid = false;
				}
				// Same combination as in the account watcher, so editing either field keeps the
				// button colour and clickability in step with both flags.
				if(accountValid&&pwValid){
					loginAvailable = true;
					btn_login.setBackgroundResource(R.drawable.btn_custom_noborder_bggreen);
					btn_login.setClickable(true);
				}else{
					loginAvailable = false;
					btn_login.setBackgroundResource(R.drawable.btn_custom_noborder_btngrey);
					btn_login.setClickable(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reg_newuser:
			Intent i1 = new Intent(LoginActivity.this,registerActivity.class);
			startActivity(i1);
			break;
			case R.id.btn_login:
				// When not available, the toast names the first failing field: a missing account,
				// then an empty password, then a password that is too short.
				if(loginAvailable){
					login();
				}else{
					if(!accountValid){
						Toast.makeText(LoginActivity.this, "请输入手机号或邮箱", 0).show();
					}else if(!pwValid){
						if(et_pwd.getText().toString().trim().length() == 0){
							Toast.makeText(LoginActivity.this, "请输入密码", 0).show();
						}else{
							Toast.makeText(LoginActivity.this, "请输入正确的密码格式", 0).show();
						}
					}
				}
				break;
			case R.id.iv_welcome:
				Intent i = new Intent(this, WelcomeActivity.class);
				startActivity(i);
				finish();
				break;
			case R.id.iv_cancel:
				iv_cancel.setVisibility(View.GONE);
				et_username.setText("");
				et_username.setFocusable(true);
				et_username.requestFocus();
				break;
			case R.id.iv_visible:
				// Switching the input type flips between showing and masking the password, and the
				// icon follows pwVisible.
				pwVisible = pwVisible==false ? true : false;
				if(pwVisible){
					iv_visible.setImageResource(R.drawable.visible);
					et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					iv_visible.setImageResource(R.drawable.not_visible);
					et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Puts the caret back at the end of the password after the input type change.
				et_pwd.setSelection(et_pwd.getText().length());
				break;
			case R.id.btn_forget_pwd:
				Intent i3 = new Intent(this, ForgetPwdActivity.class);
				
				startActivity(i3);
			break;
		default:
			break;
		}
	}
	/**
	 * Posts the raw, untrimmed login name and password; a successful HTTP response is handed to
	 * webLogin, and network errors are only logged.
	 */
	private void login(){
        Map<String,String> params=new HashMap<String, String>();
        params.put("loginName", et_username.getText().toString());
        params.put("password", et_pwd.getText().toString());
        httpPost("https://api.example/yiserver/v3/common/login", params, new RequestCallBack() {
			
			@Override
			public void onResponse(String response) {
				webLogin(response);
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("LoginActivity", error.toString());
			}
		}, true);
	}
	/**
	 * Parses the login reply; only res "0" with a "data" object holding uid, token and jid leads
	 * to MainActivity. Any other res is logged and the screen stays, and a JSON error is printed
	 * with no user message.
	 */
	private void webLogin(String response){
        try {
            JSONObject json = new JSONObject(response);
            String res =json.getString("res");
            if("0".equals(res)){
                JSONObject data = json.getJSONObject("data");
                String uid = data .getString("uid");
                String token = data.getString("token");
                String jid = data.getString("jid");
                Log.e("test","login_uid"+uid);
                // The typed password and login name are stored before the uid, token and jid, all
                // through AppSetting.
                AppSetting.savePassword(LoginActivity.this, et_pwd.getText().toString());
                et_username.getText().toString();
                AppSetting.saveLoginName(this,et_username.getText().toString());
                AppSetting.saveUid(LoginActivity.this, uid);
                AppSetting.saveToken(LoginActivity.this, token);
                AppSetting.saveJid(LoginActivity.this, jid);
                // ImApp started the chat service before anyone had logged in
                if (ImApp.imservice != null) {
                    ImApp.imservice.login();
                }
                // APIManager receives uid, token and password after the values are saved and the
                // chat login is triggered.
                APIManager.shared().setCredential(uid, token, et_pwd.getText().toString());
                Intent i = new Intent(LoginActivity.this,MainActivity.class);
                startActivity(i);
                finish();
            }else{
                Log.e("LoginActivity", res);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
}
