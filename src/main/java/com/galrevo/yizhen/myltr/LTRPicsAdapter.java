/*
 * Supplies one LTRPicDetailFragment per LTRSuccessItem to the detail ViewPager, with the page
 * position indexing the array, and passes the from flag to each fragment.
 * FragmentStatePagerAdapter saves the state of off-screen pages rather than keeping their
 * fragments.
 */
package com.galrevo.yizhen.myltr;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.galrevo.yizhen.client.entity.LTRSuccessItem;

public class LTRPicsAdapter extends FragmentStatePagerAdapter
{
    private LTRSuccessItem[] res;
    private int from; // 1 from OnGoing, 0 otherwise

    public LTRPicsAdapter(final FragmentManager fm, final LTRSuccessItem[] _res, final ViewPager viewPager, final int _from) {
        super(fm);
        from = _from;
        res = _res;
    }

    @Override
    public Fragment getItem(final int position) {
        return LTRPicDetailFragment.newInstance(res[position], from);
    }


    @Override
    public int getCount() {
        return res.length;
    }

}
