/*
 * Collects a new password and submits it together with the reset key passed in the intent's "data"
 * extra. onCreate reads the key, then initView binds the views and initEvent attaches the
 * listeners. A text watcher keeps pwValid and the submit button's colour and clickability in step
 * with the trimmed password length. onClick calls resetPwd only while pwValid holds. resetPwd
 * posts the key and password through the inherited httpPost; a "res" of "0" shows a toast and
 * closes the screen, and any other outcome is only logged.
 */
package com.galrevo.yizhen.act.LoginRes;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdResetActivity extends myBaseActivity implements View.OnClickListener {

	/**
	 * Any touch on this layout hides the soft keyboard (see initEvent).
	 */
	private LinearLayout ll;

	/**
	 * Written only by the text watcher and read by onClick; it starts false, so an untouched field
	 * cannot submit.
	 */
	private boolean pwValid = false;
	private boolean pwVisible = false;
	private TextView tv_hide_pwd;
	private EditText et_pwd;
	private Button btn_arrow_pwd;
	private Button btn_rset;
	/**
	 * Sent unchanged as resetKey; getStringExtra gives null when the intent has no "data" extra.
	 */
	private String key;
	private ImageView iv_back;
	private ImageView iv_visible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwdrest);
		key = getIntent().getStringExtra("data");
		initView();
		initEvent();
	}

	private void initView() {
		// Hides two header icons and reuses a third as the back button, which onClick handles
		// through its iv_fragtopic_plate case.
		findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);
		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		((TextView) this.findViewById(R.id.current_activity_text))
				.setText("重置密码");
		tv_hide_pwd = (TextView) findViewById(R.id.tv_hide_pwd);
		btn_arrow_pwd = (Button) findViewById(R.id.btn_arrow_pwd);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		iv_visible = (ImageView) findViewById(R.id.iv_visible);
		// The reset button is bound to the btn_login id, so the btn_login case in onClick is the
		// reset submit.
		btn_rset = (Button) findViewById(R.id.btn_login);
		ll = (LinearLayout) findViewById(R.id.ll);
	}

	private void initEvent() {
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Returning false lets the touch carry on to normal handling, so this listener
				// only closes the keyboard.
				return false;
			}

		});

		et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The label is highlighted and the hint cleared while focused; on focus loss,
				// blank (trimmed) text restores the hint and hides the label, otherwise the label
				// stays in grey.
				if (hasFocus) {
					tv_hide_pwd.setVisibility(View.VISIBLE);
					tv_hide_pwd.setTextColor(Color.parseColor("#29b5cf"));
					btn_arrow_pwd.setVisibility(View.VISIBLE);
					et_pwd.setHint("");
				} else {

					if (et_pwd.getText().toString().trim().length() == 0) {
						et_pwd.setHint("新密码");
						tv_hide_pwd.setVisibility(View.INVISIBLE);
					} else {
						tv_hide_pwd.setVisibility(View.VISIBLE);
						tv_hide_pwd.setTextColor(getResources().getColor(R.color.grey_text));
					}
					btn_arrow_pwd.setVisibility(View.INVISIBLE);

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
				// Length > 5 means six or more characters, counted after trimming, matching the
				// trimmed text that resetPwd sends.
				if (et_pwd.getText().toString().trim().length() > 5) {
					pwValid = true;
					// Clickability follows validity as well, so a short password cannot fire the
					// click at all.
					btn_rset.setBackgroundResource(R.drawable.btn_custom_noborder_bggreen);
					btn_rset.setClickable(true);

				} else {
					pwValid = false;
					btn_rset.setBackgroundResource(R.drawable.btn_custom_noborder_btngrey);
					btn_rset.setClickable(false);
				}
			}

		});
		iv_back.setOnClickListener(this);
		iv_visible.setOnClickListener(this);
		btn_rset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fragtopic_plate:
			finish();
			break;
		case R.id.btn_login:
			// A second guard on the same condition the text watcher keeps.
			if (pwValid) {
				resetPwd();
			}
			break;
		case R.id.iv_visible:
			// Each tap flips between plain text and masked input, and swaps the eye icon to match.
			pwVisible = !pwVisible;
			if (pwVisible) {
				iv_visible.setImageResource(R.drawable.visible);
				et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				iv_visible.setImageResource(R.drawable.not_visible);
				et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Keeps the cursor after the last character once the input type has changed.
			et_pwd.setSelection(et_pwd.getText().length());
			break;

		default:
			break;
		}

	}

	private void resetPwd() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("resetKey", key);
		// Trimmed in the same way as the length check, so " abc123 " is sent as "abc123".
		params.put("newPassword", et_pwd.getText().toString().trim());
		httpPost("https://api.app.example/yiserver/v3/common/resetPassword", params, new RequestCallBack() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// A missing "res" or a response that is not JSON throws JSONException, caught
					// below; the screen then stays open with no message.
					String res = obj.getString("res");
					if ("0".equals(res)) {
						Toast.makeText(PwdResetActivity.this, "重置成功", 0).show();
						finish();
					} else {
						Log.e("PwdResetActivity",res);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged, and the user can tap the button again.
				Log.e("PwdResetActivity", error.toString());
			}
		});
	}

}
