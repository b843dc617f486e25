/*
 * Lets the user type a free-text description and posts it to the server when the selector view is
 * tapped. Token and uid are read once in onCreate and reused for the request. The back icon closes
 * the screen without sending anything, and a res "0" answer shows a toast and closes it.
 */
package com.galrevo.yizhen.myltr;

import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YizhenDisDescriptActivity extends myBaseActivity implements
		View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_selector;
	private EditText et;

	private String token;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yizhen_disdescript);

		// Read before initView and initEvent, so both are set before any click can reach
		// commitData.
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);

		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_selector = (TextView) findViewById(R.id.tv_selector);
		et = (EditText) findViewById(R.id.edit_text);
	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		tv_selector.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_selector:
			commitData();
			break;
		default:
			break;
		}
	}

	private void commitData() {
		String descr = et.getText().toString().trim();
		// Blank or whitespace-only input sends nothing and gives no feedback.
		if (descr.length() == 0) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("uid", uid);
		params.put("descr", descr);

		httpPost("https://api.service.example/yiserver/v3/personal/edit/symptom/descr", params,
				new RequestCallBack() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a request failure the typed text stays, so the user can tap the
						// selector again.
						Log.e("YizhenDisDescriptActivity", String.valueOf(error));
						Toast.makeText(YizhenDisDescriptActivity.this,
								"修改失败", 0).show();

					}

					@Override
					public void onResponse(String response) {
						String res;
						try {
							res = new JSONObject(response).getString("res");
							// Any res other than "0" is only logged: no toast is shown and the
							// typed text stays in place.
							if ("0".equals(res)) {
								Toast.makeText(YizhenDisDescriptActivity.this,
										"修改成功", 0).show();
								finish();
							} else {
								Log.e("YizhenDisDescriptActivity", res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
