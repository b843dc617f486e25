/*
 * Logs a user in. A tap on the sign-in button posts the username and password to "user/login" with
 * role "0". On success it stores the returned uid and token, plus the typed password, in
 * APIManager, saves them, and opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP. When launched with
 * both "account" and "password" extras, onCreate fills the fields and signs in at once.
 */
package com.galrevo.yizhen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.util.AppSetting;

import org.json.JSONObject;

public class LoginActivity extends MyActivity implements View.OnClickListener {
    private EditText account,password;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Button btn=(Button) findViewById(R.id.sign_in_button);
		btn.setOnClickListener(this);
		
		account=(EditText) findViewById(R.id.accountname);
		password=(EditText) findViewById(R.id.password);
		String tempAccount=getIntent().getStringExtra("account");
		String tempPassword=getIntent().getStringExtra("password");
		// Both extras must be present; if only one is given, nothing is prefilled and no automatic
		// login happens.
		if(tempAccount!=null&&tempPassword!=null){
			
			account.setText(tempAccount);
			password.setText(tempPassword);
			// Calls onClick with the real button so the automatic login takes the same path as a
			// tap; the fields are set first because the request reads them.
			onClick(findViewById(R.id.sign_in_button));
		}
	}


	@Override
	public void onClick(View v) {
		
		//先尝试登录并获取token
		if(v.getId()==R.id.sign_in_button){
			BGTask task=new BGTask(true,null,"user/login",this){
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					System.out.println("reg succ");
					JSONObject obj=(JSONObject)resObj;
					String uid=obj.optString("uid");
					String token=obj.optString("token");
					// The password comes from the field at success time, so edits made while the
					// request was running would be stored instead of the value sent.
					APIManager.shared().setCredential(uid,token,LoginActivity.this.password.getText().toString());
					APIManager.shared().saveCredential(LoginActivity.this);
					Intent it=new Intent(LoginActivity.this,MainActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
				}
			};
			
			// The username is saved before the request runs, so it is kept even if the login
			// fails.
			AppSetting.saveUsername(this,account.getText().toString());
			task.setParam("username",account.getText().toString());
			task.setParam("password",password.getText().toString());
			task.setParam("role", "0");
			task.execute();
		}
		
	}
}
