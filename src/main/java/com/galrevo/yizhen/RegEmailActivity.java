/*
 * First step of email sign-up. It sends the typed email to user/signup/email_pre and, on success,
 * opens the second step with the email passed along. Other links switch to phone sign-up, login or
 * the intro screen, and a menu item skips sign-up and opens the main screen.
 */
package com.galrevo.yizhen;

import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import com.galrevo.yizhen.act.MainActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;

public class RegEmailActivity extends FragmentActivity implements View.OnClickListener {

	private EditText email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_email);
		email = (EditText)findViewById(R.id.email);
		((Button)findViewById(R.id.get_code)).setOnClickListener(this);
		((TextView)findViewById(R.id.use_phone_reg)).setOnClickListener(this);
		((TextView)findViewById(R.id.ready_has_account)).setOnClickListener(this);
		((TextView)findViewById(R.id.back_look_whatyizhendo)).setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.reg, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			// The email is sent exactly as typed. The step-two screen opens only from the success
			// callback and carries the same string.
			final String emailstr = email.getText().toString();
			
			BGTask task = new BGTask(true,null,"user/signup/email_pre",this) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					Intent it = new Intent(RegEmailActivity.this,RegEmailStep2Activity.class);
					it.putExtra("email", emailstr);
					startActivity(it);
				}
			};
			task.setParam("email",emailstr);
			task.execute();	
			break;
		case R.id.use_phone_reg:
			Intent it1 = new Intent(this,RegPhoneActivity.class);
			// CLEAR_TOP: if the target is already in the task, the activities above it are
			// finished rather than a copy being stacked on top.
			it1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it1);
			break;
		case R.id.ready_has_account:
			Intent it2 = new Intent(this,LoginActivity.class);
			it2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it2);
			break;
		case R.id.back_look_whatyizhendo:
			// This link has no CLEAR_TOP, so the intro screen opens on top of this one.
			Intent it3 = new Intent(this,BootActivity.class);
			startActivity(it3);
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Handled here and returns true; any other item goes to the default handling.
		if (item.getItemId() == R.id.no_reg) {
    		Intent it = new Intent(this,MainActivity.class);
    		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(it);
    		return true;
    	}
		return super.onOptionsItemSelected(item);
	}

}
