/*
 * Points-history screen whose initView returns null instead of a view and whose initData performs
 * no loading.
 */
package com.galrevo.yizhen.fragment.myprofile;

import android.view.LayoutInflater;
import android.view.View;

import com.galrevo.yizhen.tools.MyBaseFragment;

/**
 * 我的积分历史界面
*/
public class MineScroseHistoryFragment extends MyBaseFragment{

	@Override
	public View initView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void initData() {
		
	}

}
