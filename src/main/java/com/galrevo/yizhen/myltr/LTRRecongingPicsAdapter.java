/*
 * Pager adapter that builds one LTRRecongingPicDetailFragment per LTRItem, passing the item's
 * position and the array length.
 */
package com.galrevo.yizhen.myltr;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.galrevo.yizhen.client.entity.LTRItem;

public class LTRRecongingPicsAdapter extends FragmentStatePagerAdapter {

	private LTRItem[] res;

	public LTRRecongingPicsAdapter(FragmentManager fm, LTRItem[] res,
			ViewPager viewpager) {
		super(fm);
		this.res = res;
	}

	@Override
	public Fragment getItem(int position) {
		// For 3 items, position 2 yields a fragment with index 2 and total 3.
		return LTRRecongingPicDetailFragment.newInstance(res[position],position,res.length);
	}

	@Override
	public int getCount() {
		return res.length;
	}

}
