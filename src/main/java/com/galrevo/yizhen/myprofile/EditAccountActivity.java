/*
 * Edits the user's nickname. The field is prefilled from the "inputString" extra, and tapping the
 * selector posts the trimmed text with the stored uid and token. Only a response whose res is "0"
 * closes the screen, returning result code 164 with the new nickname. Other replies, parse
 * failures and network errors leave the screen open.
 */
package com.galrevo.yizhen.myprofile;

import android.content.Intent;
import android.os.Bundle;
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

public class EditAccountActivity extends myBaseActivity implements View.OnClickListener{

	private ImageView iv_back;
	private TextView tv_selector;
	private EditText edit_text;
	private String token;
	private String uid;
	private String inputString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editinfo);
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);
		inputString = getIntent().getStringExtra("inputString");
		initView();
		initEvent();
	}
	
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_selector = (TextView) findViewById(R.id.tv_selector);
		edit_text = (EditText) findViewById(R.id.edit_text);
		edit_text.setText(inputString);
	}
	
	private void initEvent() {
		iv_back.setOnClickListener(this);
		tv_selector.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {

		case R.id.iv_back:
			finish();
			break;
			
		case R.id.tv_selector:
			saveData();
			break;
			
		default:
			break;
		}

	}
	
	private void saveData() {

		// Rejects blank or whitespace-only input with a toast before any request is made; for
		// example, "  " trims to length 0.
		if (edit_text.getText().toString().trim().length() == 0) {

			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = new HashMap<>();
			// Trimmed before sending, so " Bob " is sent as "Bob".
			params.put("nickname", edit_text.getText().toString().trim());
			params.put("uid", uid);
			params.put("token", token);
			
			
			String url = "https://api.health.example/yiserver/v3/personal/edit/nickname";
			httpPost(url, params, new RequestCallBack() {
				
				@Override
				public void onResponse(String arg0) {
					try {
						JSONObject json = new JSONObject(arg0);
						
						String res=json.getString("res");
						
						if ("0".equals(res)) {
							Toast.makeText(EditAccountActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							// Reads the field again here, so the returned nickname is whatever the
							// field holds when the response arrives, trimmed.
							intent.putExtra("nickname", edit_text.getText().toString().trim());
							EditAccountActivity.this.setResult(164, intent);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError arg0) {
					
				}
			});
		}
	}
}
