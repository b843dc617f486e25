/*
 * Base activity that shows an Up arrow on the action bar when there is a screen to return to, and
 * closes itself when that arrow is tapped.
 */
package com.galrevo.yizhen;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

/**
 * 旧版页面的基类：不是任务中第一个页面时，标题栏显示返回箭头，点击后关闭页面。
 */
public class MyActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		// isTaskRoot is true for the first activity of its task, for example one opened from the
		// launcher, so no arrow is shown there.
		if (actionBar != null && !isTaskRoot()) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button just finishes this activity rather than navigating to a declared parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
