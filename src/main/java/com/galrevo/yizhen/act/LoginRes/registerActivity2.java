/*
 * Second registration screen: the user types the SMS code and a password, and a 120-second
 * countdown starts when the screen is created. The two text watchers update accountValid and
 * pwValid and combine them into loginAvailable. That flag both recolors btn_login and gates its
 * click, so registPwd runs only when the code is non-blank and the password is long enough.
 * registPwd posts phone, password and code; on res "0" it posts a login with the same password,
 * and webLogin handles that reply. When the countdown ends, tv_time becomes a link back to the
 * first step that carries the phone number.
 */
package com.galrevo.yizhen.act.LoginRes;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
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
import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @功能： 注册步骤二
 * 
 */
public class registerActivity2 extends myBaseActivity implements View.OnClickListener {

    private ImageView iv_back, iv_visible;
    private TextView tv_hide_user, tv_hide_pwd, tv_time;
    private Button btn_arrow_user, btn_arrow_pwd, btn_login;
    private EditText et_username, et_pwd;
    private LinearLayout ll;
    private TextView tv_privace;
    /**
     * Read from the intent extra in onCreate and only forwarded to registerActivity when the
     * countdown expires; it may be null if the extra is absent, and registPwd takes the phone from
     * AppSetting instead.
     */
    private String phoneNumber;

    /**
     * Set only in the afterTextChanged callbacks; loginAvailable equals accountValid && pwValid as
     * of the last edit to either field, and starts false, so the button does nothing until both
     * fields have been typed into.
     */
    private boolean accountValid = false, pwValid = false, loginAvailable = false;

    /**
     * Runs on the main thread and touches tv_time directly; it is created and started once in
     * initView and cancelled in onDestroy.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // tv_time becomes clickable only here, since initView makes it unclickable, so tapping
            // the running digits does nothing.
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText("重获验证码");
            tv_time.setClickable(true);
            tv_time.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {//点击事件跳转到步骤一
                    Intent intent = new Intent(registerActivity2.this,
                            registerActivity.class);
                    // Hands the phone number back with isFromRegister2 set; finish() then removes
                    // this screen so it is not left under the first step.
                    intent.putExtra("isFromRegister2", true);
                    intent.putExtra("phoneNumber", phoneNumber);
                    startActivity(intent);
                    finish();
                }
            });

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division drops the fraction: with 119,400 ms left the text reads "119".
            tv_time.setText(millisUntilFinished / 1000 + "");
        }
    }

    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register2);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        initView();
        InitEvent();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending onFinish from wiring the resend link and starting
        // registerActivity after this screen is gone.
        time.cancel();
        super.onDestroy();
    }

    /**
     * 实例化Activity中的UI元素
     */
    private void initView() {
        ll = (LinearLayout) findViewById(R.id.ll);

        // The shared title bar's editor and remind icons and its title text are hidden; the plate
        // icon is reused as the back button, whose id onClick handles.
        findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);
        iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
        iv_back.setImageResource(R.drawable.back3);
        ((TextView) findViewById(R.id.current_activity_text))
                .setVisibility(View.INVISIBLE);

        tv_hide_user = (TextView) findViewById(R.id.tv_hide_user);

        btn_arrow_user = (Button) findViewById(R.id.btn_arrow_user);
        et_username = (EditText) findViewById(R.id.et_username);

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setClickable(false);

        tv_hide_pwd = (TextView) findViewById(R.id.tv_hide_pwd);
        btn_arrow_pwd = (Button) findViewById(R.id.btn_arrow_pwd);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        iv_visible = (ImageView) findViewById(R.id.iv_visible);

        // Although named username, this field holds the SMS code: the blur hint asks for it and
        // registPwd sends its text as "code", so it gets a phone keypad.
        et_username.setInputType(InputType.TYPE_CLASS_PHONE);

        btn_login = (Button) findViewById(R.id.btn_login);
        tv_privace = (TextView) findViewById(R.id.tv_privace);

        /*
         * 倒计时120秒，一次1000ms
         */
        time = new TimeCount(120000, 1000);
        time.start();
    }

    /**
     * 初始化Activity的事件
     */
    private void InitEvent() {
        iv_back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_privace.setOnClickListener(this);
        // The keyboard is hidden on any touch of the container; returning false leaves the event
        // unconsumed for other handling.
        ll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While focused the floating label turns highlighted and the arrow shows; on blur
                // an empty field gets its hint back and hides the label, while a filled one keeps
                // the label in grey.
                if (hasFocus) {
                    tv_hide_user.setVisibility(View.VISIBLE);
                    tv_hide_user.setTextColor(Color.parseColor("#29b5cf"));
                    btn_arrow_user.setVisibility(View.VISIBLE);
                    et_username.setHint("");
                } else {
                    if (et_username.getText().toString().trim().length() == 0) {
                        et_username.setHint("6位手机验证码");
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
                        et_pwd.setHint("密码");
                        tv_hide_pwd.setVisibility(View.INVISIBLE);
                    } else {
                        tv_hide_pwd.setVisibility(View.VISIBLE);
                        tv_hide_pwd.setTextColor(getResources().getColor(R.color.grey_text));
                    }
                    btn_arrow_pwd.setVisibility(View.INVISIBLE);

                }
            }
        });

        // 监听输入源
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
                // Only non-blankness is checked, not the six digits the hint mentions, so any
                // non-blank code counts as valid.
                if (!TextUtils.isEmpty(et_username.getText().toString().trim()))// 要去除空格
                    accountValid = true;
                else
                    accountValid = false;

                // The same combining block sits in both watchers, so the field edited last decides
                // the button state. Example: code "123456" with password "abc12" gives pwValid
                // false and a grey button; typing "3" makes six characters and turns it green.
                if (accountValid && pwValid) {
                    loginAvailable = true;
                    btn_login
                            .setBackgroundResource(R.drawable.btn_custom_noborder_bggreen);

                } else {
                    loginAvailable = false;
                    btn_login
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
                // More than 5 means at least six characters, counted after trimming, as registPwd
                // sends the trimmed value.
                if (et_pwd.getText().toString().trim().length() > 5) { // 密码不能少于6位
                    pwValid = true;
                } else {
                    pwValid = false;
                }

                if (accountValid && pwValid) {
                    loginAvailable = true;
                    btn_login
                            .setBackgroundResource(R.drawable.btn_custom_noborder_bggreen);

                } else {
                    loginAvailable = false;
                    btn_login
                            .setBackgroundResource(R.drawable.btn_custom_noborder_btngrey);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_fragtopic_plate:
            finish();
            break;
        case R.id.btn_login:
            // A tap while the button is grey is silently ignored.
            if (loginAvailable) {
                registPwd();
            }
            break;
        case R.id.tv_privace:
            Toast.makeText(this, "进入到隐私", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginPrivaceActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * @传递注册数据
     * */
    private void registPwd() {
        Map<String, String> params = new HashMap<String, String>();
        // The phone comes from AppSetting, not from the phoneNumber extra; the code is trimmed
        // like the password.
        params.put("phone", AppSetting.getTel(this));
        params.put("password", et_pwd.getText().toString().trim());
        params.put("code", et_username.getText().toString().trim());

        httpPost("https://api.server.example/yiserver/v3/common/regist", params, new RequestCallBack() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the user gets no message and can tap again.
                Log.e("registerActivity2", error.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject register_json = new JSONObject(response);
                    String res = register_json.getString("res");
                    Log.e("register", res);
                    // Only "803" and "0" produce a toast; any other res is only logged above.
                    if ("803".equals(res)) {
                        Toast.makeText(registerActivity2.this, "短信验证码不正确", Toast.LENGTH_SHORT).show();
                    }
                    if ("0".equals(res)) {
                        Toast.makeText(registerActivity2.this, "注册成功", Toast.LENGTH_SHORT)
                                .show();
                        // After registration succeeds, this logs straight in with the entered
                        // password, so the user skips the login screen. Here the password is sent
                        // trimmed, as in registration.
                        Map<String, String> params = new HashMap<String, String>();
                        // The automatic login names the account by AppSetting.getPhoneNumber
                        // rather than the getTel value used for registration.
                        params.put("loginName",
                                AppSetting.getPhoneNumber(registerActivity2.this));
                        params.put("password", et_pwd.getText()
                                .toString().trim());

                        httpPost("https://api.server.example/yiserver/v3/common/login", params,
                                new RequestCallBack() {

                                    @Override
                                    public void onResponse(String response) {
                                        webLogin(response);

                                    }

                                    @Override
                                    public void onErrorResponse(
                                            VolleyError error) {
                                        Log.e("LoginActivity", error.toString());
                                    }
                                }, true);
                    }

                } catch (Exception e) {
                    // Any failure, including a reply without "res", is only printed, and the user
                    // stays on this screen.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @无缝登录
     * */
    private void webLogin(String response) {
        // Handles the login reply. On res "0" it stores password, uid, token and the chat jid
        // (the running chat service then logs in with it), opens
        // MainActivity and finishes this screen; any other res is only logged. A missing "data",
        // "uid", "token" or "jid" throws before anything is saved.
        try {
            JSONObject login_json = new JSONObject(response);
            String res = login_json.getString("res");
            if ("0".equals(res)) {
                JSONObject obj = login_json.getJSONObject("data");
                String uid = obj.getString("uid");
                String token = obj.getString("token");
                String jid = obj.getString("jid");

                // The saved password is the trimmed text, the same value sent in both requests.
                AppSetting.savePassword(this, et_pwd.getText()
                        .toString().trim());
                AppSetting.saveUid(this, uid);
                AppSetting.saveToken(this, token);
                AppSetting.saveJid(this, jid);
                if (ImApp.imservice != null) {
                    ImApp.imservice.login();
                }

                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();

            } else {
                Log.e("LoginActivity", res);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
