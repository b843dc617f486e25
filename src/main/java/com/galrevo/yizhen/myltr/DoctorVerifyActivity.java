/*
 * Shows a verification form prefilled with the user's stored nickname, gender and age from
 * AppSetting. Send is enabled only while the name is non-empty and the access checkbox is checked.
 * The name watcher and the checkbox listener both recompute sendAvailable and the button
 * background, and send then opens DoctorInviteActivity.
 */
package com.galrevo.yizhen.myltr;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.util.AppSetting;

public class DoctorVerifyActivity extends FragmentActivity implements View.OnClickListener  {
	
	private LinearLayout llBack;
	private TextView mTitleTextView;
	private Button	btnAdd;
	private EditText etName;
	private CheckBox cbAccess;
	private EditText etVerifyInfo;
	private TextView tvGender;
	private TextView tvAge;
	/**
	 * 0 or 1; it starts at 0 even though the name is prefilled, and changes only when the name is
	 * edited or the checkbox toggled.
	 */
	private int sendAvailable = 0;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_verify);		
		
        ActionBar mActionBar = getActionBar();  
        mActionBar.setDisplayShowHomeEnabled(false);      
        mActionBar.setDisplayShowTitleEnabled(false);
        // inflate a custom layout to action bar
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_custom_basicinfo, null);
        mTitleTextView = (TextView) mCustomView.findViewById(R.id.current_activity_text);
        mTitleTextView.setText("验证");
        llBack = (LinearLayout) mCustomView.findViewById(R.id.btn_back);
        llBack.setOnClickListener(this);

        btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setText("发送");
        btnAdd.setOnClickListener(this);

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        
        etVerifyInfo = (EditText) findViewById(R.id.et_verify_info);
        cbAccess = (CheckBox) findViewById(R.id.cb_access);
        etName = (EditText) findViewById(R.id.et_name);
        // Set before the watcher is attached, so this prefill does not enable the button by
        // itself.
        etName.setText(AppSetting.getNickname(this));
        etName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}	
			public void afterTextChanged(Editable s) {
				// Reads the checkbox's current state, because a name edit says nothing about it.
				if (etName.getText().toString().length() == 0 || !cbAccess.isChecked()) {
					sendAvailable = 0;
					btnAdd.setBackgroundResource(R.drawable.btn_custom_noborder_btngrey);
				} else {
					sendAvailable = 1;
					btnAdd.setBackgroundResource(R.drawable.btn_custom_noborder_bggreen);
				} 
			}
		});
        cbAccess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Uses the new checked value passed in, since this runs as the checkbox changes.
				if (etName.getText().toString().length() == 0 || !isChecked) {
					sendAvailable = 0;
					btnAdd.setBackgroundResource(R.drawable.btn_custom_noborder_btngrey);
				} else {
					sendAvailable = 1;
					btnAdd.setBackgroundResource(R.drawable.btn_custom_noborder_bggreen);					
				}
			}
		});
		tvGender = (TextView) findViewById(R.id.tv_gender);
		// A stored gender of "1" shows one label; every other value shows the other.
		tvGender.setText(AppSetting.getGender(DoctorVerifyActivity.this).equals("1")?"女":"男");
		tvAge = (TextView) findViewById(R.id.tv_age);
		// The stored age is shown with "+" after it, e.g. 30 becomes "30+".
		tvAge.setText(AppSetting.getAge(DoctorVerifyActivity.this)+"+");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add:
			// The activity is not finished here, so returning from the invite screen lands back on
			// this form.
			if (sendAvailable == 1) {
			Intent intent = new Intent(this, DoctorInviteActivity.class);
			startActivity(intent);
			}
			break;
		}
	}

}
