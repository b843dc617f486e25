/*
 * Base activity that calls the subclass's loadData from onPostResume whenever its flag is set. The
 * flag starts true, so the first resume loads data. After that, only an onActivityResult with
 * RESULT_OK and a request code in the list from setReqCodeList sets it again.
 */
package com.galrevo.yizhen.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 实现继承该类的activity返回时，onPostResume()中重新加载界面数据
 */
public abstract class MyFragmentActivity extends FragmentActivity {

	// 返回并刷新标志
	private boolean mReturningWithResult = true;

	// 刷新界面数据的请求编号集合
	private int[] reqcodeList;

	/**
	 * 加载数据
	 */
	protected abstract void loadData();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	protected void setReqCodeList(int[] reqcodes) {
		reqcodeList = reqcodes;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no list set, or with any result other than RESULT_OK, no reload follows.
		if (reqcodeList == null || resultCode != RESULT_OK) {
			return;
		}
		for (int i = 0; i < reqcodeList.length; i++) {
			if (reqcodeList[i] == requestCode) {
				mReturningWithResult = true;
				return;
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The flag is cleared before loadData runs, so each time it is set gives exactly one load.
		if (mReturningWithResult == true) {
			mReturningWithResult = false;
			loadData();
		}
	}
}
