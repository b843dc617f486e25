/*
 * Home screen that routes to the feature screens and keeps the start-up order. On resume, the
 * first launch goes to BootActivity, later launches without a login go to RegPhoneActivity, and
 * logged-in launches upload the push registration id once. Buttons and menu items each open one
 * screen, some of them guarded by TempUserChecker. Back must be pressed twice within 20 seconds to
 * finish.
 */
package com.galrevo.yizhen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galrevo.yizhen.capture.CaptureSelectMainActivity;
import com.galrevo.yizhen.chat.ChatActivity;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.discuss.DiscussMainActivity;
import com.galrevo.yizhen.hep.HepMainActivity;
import com.galrevo.yizhen.myltr.LTRMainActivity;
import com.galrevo.yizhen.related.RelatedMainActivity;
import com.galrevo.yizhen.util.TempUserChecker;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.Date;

public class MainActivity extends MyActivity implements View.OnClickListener {


	/**
	 * Static, so a pending first back press survives recreation of this activity within the same
	 * process; null means no press is pending.
	 */
	private static Date lastClickTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		
		
		ImageButton ltrs=(ImageButton) this.findViewById(R.id.button_myltr);
		ltrs.setOnClickListener(this);
		
		ImageButton medhis=(ImageButton) this.findViewById(R.id.button_relaltr);
		medhis.setOnClickListener(this);
		
		ImageButton basic=(ImageButton) this.findViewById(R.id.button_hep);
		basic.setOnClickListener(this);
		
		ImageButton capture=(ImageButton) this.findViewById(R.id.button_discuss);
		capture.setOnClickListener(this);
		
		ImageButton capture_ltr=(ImageButton) this.findViewById(R.id.button_capture_ltr);
		capture_ltr.setOnClickListener(this);
		
		
		ImageButton chat=(ImageButton) this.findViewById(R.id.button_chat);
		chat.setOnClickListener(this);
		
		
		// The push agent is enabled on every create, but the registration id is only printed here;
		// the upload happens in uploadToken.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		String device_token = UmengRegistrar.getRegistrationId(this);
		
		System.out.println("token="+device_token);
		
		
		
		
		
	}
	
	
	/**
	 * The "user" preference SENT_PUSH_DEVICE_TOKEN is set only in onSuccess, so a null id or a
	 * failed upload leaves it false and the upload is tried again on the next resume.
	 */
	private void uploadToken(){
		final SharedPreferences sp=getSharedPreferences("user", Context.MODE_PRIVATE);
		if(!sp.getBoolean("SENT_PUSH_DEVICE_TOKEN", false)){
			String tk=UmengRegistrar.getRegistrationId(this);
			if(tk==null)return;
			// Unlike the other tasks here, this one is given no context as its last argument.
			BGTask task=new BGTask(true,null,"unm/create",null){
				@Override
				public void onSuccess(APIFunction api,Object resObj) {
					super.onSuccess(api, resObj);
					System.out.println("push token successfully uploaded");
					sp.edit().putBoolean("SENT_PUSH_DEVICE_TOKEN", true).commit();
				}
			};
			// The id is fetched again instead of reusing tk, which was already checked for null.
			task.setParam("machineid",UmengRegistrar.getRegistrationId(this));
			task.execute();
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		
		SharedPreferences sp=getSharedPreferences("app", Context.MODE_PRIVATE);
		// FIRST_BOOT defaults to true and is cleared before BootActivity starts, so the login
		// check only runs from the second resume on.
		if(sp.getBoolean("FIRST_BOOT", true)){
			sp.edit().putBoolean("FIRST_BOOT",false).commit();
			Intent it=new Intent(this,BootActivity.class);
			startActivity(it);
		}else{
		
			// A logged-out user is sent to phone registration on every resume until isLogin
			// reports true.
			if(!APIManager.shared().isLogin(this)){
				Intent intent=new Intent(this,RegPhoneActivity.class);
				startActivity(intent);
			}else{
				uploadToken();
			}
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		// Each handled item reaches the shared return true at the end; unknown items go to the
		// default handling.
		if(id == R.id.action_setting){
			Intent it=new Intent(this,SettingActivity.class);
			startActivity(it);
		} else if(id == R.id.action_capture){
		
				// When checkTempUser returns true, navigation stops but the item still counts as
				// consumed.
				if(TempUserChecker.checkTempUser(this))return true;
				Intent it=new Intent(this,CaptureSelectMainActivity.class);
				it.putExtra("source", 1);
				startActivity(it);
				
		} else if(id == R.id.action_mine){
			if(TempUserChecker.checkTempUser(this))return true;
			Intent it=new Intent(this,MineActivity.class);
			startActivity(it);
			
		}else{
			return super.onOptionsItemSelected(item);
		}
			return true;
	}

	@Override
	public void onClick(View v) {
		Intent it=null;
		switch (v.getId()) {
		case R.id.button_capture_ltr:
		
			// Unlike the capture menu item, this path adds no "source" extra.
			it=new Intent(this,CaptureSelectMainActivity.class);
			
			break;
		case R.id.button_myltr:
			it=new Intent(this,LTRMainActivity.class);
			break;
			
		case R.id.button_relaltr:
			it=new Intent(this,RelatedMainActivity.class);
			break;
			
		case R.id.button_discuss:
			it=new Intent(this,DiscussMainActivity.class);
			break;
			
		case R.id.button_chat:
			// Chat is the only button that is guarded by the temporary-user check.
			if(TempUserChecker.checkTempUser(this))return;
			it=new Intent(this,ChatActivity.class);
			break;
			
		case R.id.button_hep:
			it=new Intent(this,HepMainActivity.class);
			break;

		default:
			break;
		}
		
		
		// Unrecognised ids leave the intent null, so nothing starts.
		if(it!=null){
			startActivity(it);
			
		}
		
	}


	@Override
	public void onBackPressed() {
		// The first press only records the time and warns; nothing closes yet.
		if(lastClickTime==null){
			lastClickTime = new Date();
		    Toast.makeText(this, "再按一次退出本程序", Toast.LENGTH_LONG).show();
			return;
		}
		Date now = new Date();

		long diff = now.getTime() - lastClickTime.getTime();
		// For example, a second press 5,000 ms later gives a diff of 5,000, below 20,000, so the
		// pending press is cleared and the screen finishes; a press 25,000 ms later instead
		// restarts the window from now and warns again.
		if (diff < 20000) { // 在20秒内再按一次，退出
			lastClickTime = null;
			this.finish();
		} else {
			lastClickTime = now;
			Toast.makeText(this, "再按一次退出本程序", Toast.LENGTH_LONG).show();
		}
		
	}


	
}
