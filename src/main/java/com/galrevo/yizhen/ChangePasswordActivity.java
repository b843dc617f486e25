/*
 * Lets a signed-in user change their password. A single click handler on the complete button first
 * checks that the two new-password fields match. It then asks APIManager whether the old password
 * matches, and only if both checks pass does it send the new password to "user/edit" in a BGTask,
 * closing the screen when the request succeeds.
 */
package com.galrevo.yizhen;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.BGTask;

public class ChangePasswordActivity extends FragmentActivity implements View.OnClickListener{

     
    
    private EditText oldpw;
    private EditText newpw;
    private EditText newpwagain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		
		oldpw=(EditText) findViewById(R.id.oldpw);
		newpw=(EditText) findViewById(R.id.newpw);
		newpwagain=(EditText) findViewById(R.id.newpwagain);
		
		View btn=findViewById(R.id.complete);
		btn.setOnClickListener(this);
		
		
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.complete){
				//验证两次新密码输入是否一样
				if(!newpw.getText().toString().equals(newpwagain.getText().toString())){
					
					// A mismatch shows a warning dialog and returns before the old password is
					// checked, so no request is sent.
					new AlertDialog.Builder(this)
					.setTitle("警告")
					.setMessage("新密码两次输入不一致，请重新填写.")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
					
					return;
				}
				//验证当前密码是否正确
				if(!APIManager.shared().isPasswordMatch(oldpw.getText().toString())){
					// A wrong current password also stops here with a dialog, so the server never
					// receives the change.
					new AlertDialog.Builder(this)
					.setTitle("警告")
					.setMessage("当前密码不正确，请重新填写.")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
					
					return;	
				}
				
				
				//发送更新密码请求
				BGTask task=new BGTask(true,null,"user/edit",this){
					@Override
					public void onSuccess(APIFunction api, Object resObj) {
						super.onSuccess(api, resObj);
						finish();
						
					}
				};
				
				// Only the new password is sent; the old one is used for the check above and is
				// not part of the request.
				task.setParam("password",newpw.getText().toString());
				task.execute();
			
		}
	}

	
	
	
}
