/*
 * Fragment form of the splash screen: it shows the version name, then 1200 ms after its view is
 * created it removes itself and broadcasts the "com.galrevo.yizhen.stop" action. Unlike
 * StartActivity, it forwards no extras to another screen.
 */
package com.galrevo.yizhen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galrevo.yizhen.util.UtilTools;
import com.testin.agent.TestinAgent;

import java.util.Timer;
import java.util.TimerTask;

public class StartFragment extends Fragment {

	private Button versionBtn;


	/**
	 * After 1200 ms, this fragment removes itself and broadcasts "com.galrevo.yizhen.stop". Both
	 * steps run on the Timer thread and need the fragment still attached.
	 */
	private void timeControl() {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				// Cancelling first ends the Timer thread even when the fragment has been detached
				// and the task returns early.
				timer.cancel();
				FragmentActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				UtilTools.stopFragment(activity, StartFragment.this);
				activity.sendBroadcast(new Intent("com.galrevo.yizhen.stop"));
			}
		};
		timer.schedule(task, 1200l);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.startlayout, null);
		versionBtn = (Button) v.findViewById(R.id.versionCode);
		// The timer starts as soon as the view is built, so the 1200 ms count begins before
		// onActivityCreated fills in the version text.
		timeControl();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Done here rather than in onCreateView because getVersionName reaches the package manager
		// through getActivity(); versionBtn was already found in onCreateView.
		versionBtn.setText(getVersionName());
		TestinAgent.init(getActivity(), "YOUR_TESTIN_APP_KEY", "");
		TestinAgent.setLocalDebug(true);

	}

	private String getVersionName() {
		// Stays null when the package lookup fails, and the button then shows no text.
		String versionName = null;
		PackageManager pm = getActivity().getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getActivity()
					.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
