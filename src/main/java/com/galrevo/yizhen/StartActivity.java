/*
 * Splash screen, locked to portrait, that shows the app's version name. After 1200 ms it opens
 * MainActivity, forwarding any "msg" extra from its own Intent, and then finishes itself. The
 * one-shot Timer is cancelled both inside its task and in onDestroy, so leaving early stops a
 * pending launch.
 */
package com.galrevo.yizhen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import com.galrevo.yizhen.act.MainActivity;
import com.testin.agent.TestinAgent;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends Activity {

	private Button versionBtn;

	private Timer timer;

	private void timeControl() {
		String msg = getIntent().getStringExtra("msg");
		final Intent it = new Intent(this, MainActivity.class);
		it.putExtra("msg", msg);
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				startActivity(it);
				StartActivity.this.finish();
				// Cancelling after the single run ends the Timer's background thread.
				timer.cancel();
			}
		};
		timer.schedule(task, 1200l);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActionBar().hide();
		setContentView(R.layout.startlayout);
		versionBtn = (Button) findViewById(R.id.versionCode);
		versionBtn.setText(getVersionName());
		timeControl();
		TestinAgent.init(this, "YOUR_TESTIN_APP_KEY", "");
		TestinAgent.setLocalDebug(true);
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private String getVersionName() {
		// Returns null when the package lookup fails, which leaves the version button's text
		// empty.
		String versionName = null;
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
