/*
 * Shown to offer a scan before the main screen. Tapping the scan button opens the capture selector
 * with request code 0xA1. Either coming back from it or choosing skip from the menu starts
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.galrevo.yizhen;

import com.galrevo.yizhen.act.MainActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.galrevo.yizhen.capture.CaptureSelectMainActivity;

public class FirstScanActivity extends MyActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstscan);
		ImageButton btn=(ImageButton) findViewById(R.id.first_scan);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.first_scan){
			Intent it=new Intent(this,CaptureSelectMainActivity.class);
			// Passes the same "source" value of 1 that MainActivity's capture menu item uses.
			it.putExtra("source", 1);
			startActivityForResult(it, 0xA1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked, so MainActivity opens whatever result code comes back,
		// a cancelled capture included.
		if(requestCode==0xA1){
			Intent it=new Intent(this,MainActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.firstscan, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// Skip leads to the same destination as returning from a scan.
		case R.id.action_skip:
			Intent it=new Intent(this,MainActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
