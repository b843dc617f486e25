/*
 * Hosts LTRTimelineFragment in R.id.container, loading from "ind/curvelist", optionally scoped to
 * the case uid passed in the intent. Reloads are deferred. onCreate, and a RESULT_OK for request
 * code 177 or 241, only set mReturningWithResult. onPostResume consumes that flag and asks the
 * fragment to load once.
 */
package com.galrevo.yizhen.myltr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.galrevo.yizhen.R;

public class LTRTimelineActivity extends ActionBarActivity {

	private LTRTimelineFragment fragment;
	private String caseuid;
	/**
	 * 为true时在onPostResume中重新加载数据
	 */
	private boolean mReturningWithResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ltr);

		caseuid = getIntent().getStringExtra("caseuid");

		// A fragment is created only on first launch; after recreation the fragment manager has
		// restored it, so it is looked up by container id.
		if (savedInstanceState == null) {
			fragment = LTRTimelineFragment
					.newInstance("ind/curvelist", caseuid);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment).commit();
			mReturningWithResult = true;
		} else {
			fragment = (LTRTimelineFragment) getSupportFragmentManager()
					.findFragmentById(R.id.container);
			mReturningWithResult = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 177:
			if (resultCode == RESULT_OK) {
				mReturningWithResult = true;
			}
			break;
		case 241:
			if (resultCode == RESULT_OK) {
				mReturningWithResult = true;
			}
			break;
		}
	}

	/**
	 * 在onResume之后调用，需要时重新加载数据
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The flag is cleared before loading, so later resumes without a new result do not reload.
		if (mReturningWithResult) {
			mReturningWithResult = false;
			loadData();
		}
	}

	private void loadData() {
		// Running from onPostResume rather than onCreate means the fragment committed in onCreate
		// has its view, which parseData needs for the pager.
		fragment.loadData();
	}
}
