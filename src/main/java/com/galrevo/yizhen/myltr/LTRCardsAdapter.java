/*
 * Turns the "indicator" object of a response into ViewPager pages, one per key whose value is a
 * JSON object, ordered by sorted key. Each page keeps its JSON, a title and two colour resources
 * chosen from the page's "color" value. The title is the key for the user's own reports, or the
 * "forage" field when a case id is given. getItem builds a new LTRCardFragment from the stored
 * data, and the tab icon marks the pager's current page.
 */
package com.galrevo.yizhen.myltr;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.galrevo.yizhen.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LTRCardsAdapter extends FragmentStatePagerAdapter implements
		IconPagerAdapter {

	private JSONObject res;
	/**
	 * Indices run 0 to total-1 with no gaps, because total grows only when a page is stored.
	 */
	private Map<Integer, JSONObject> fragments;
	private Map<Integer, String> ltrtitles;
	private ViewPager vp;
	private int total;
	private String caseuid;

	private static final int BGS[] = new int[] {
		R.drawable.boot_bg5, R.drawable.boot_bg4, R.drawable.boot_bg3, R.drawable.boot_bg2, R.drawable.boot_bg1 };
	
	private static final int COLORS[] = new int[] {
		R.color.ltrcolor_title5, R.color.ltrcolor_title4, R.color.ltrcolor_title3, R.color.ltrcolor_title2, R.color.ltrcolor_title1 };

	private int [] bgColors;
	private int [] actionbarColors;
	
	public LTRCardsAdapter(FragmentManager fm, JSONObject obj, ViewPager vp, String caseuid) {
		super(fm);
		this.vp = vp;
		if(obj != null)
			res = obj.optJSONObject("indicator");
		this.total = 0;
		fragments = new HashMap<Integer, JSONObject>();
		ltrtitles = new HashMap<Integer, String>();
		List<String> keys = new ArrayList<String>();
		if (res != null) {
			Iterator<String> itt = res.keys();
			while (itt.hasNext()) {
				keys.add(itt.next());
			}
			// The sort is by string order, so "10" sorts before "9".
			Collections.sort(keys);
			for (String key : keys) {
				JSONObject dayobj = res.optJSONObject(key);
				// Non-object values are skipped without using up an index.
				if (dayobj != null) {
					fragments.put(total, dayobj);
					if(caseuid == null)
						ltrtitles.put(total, key);
					else
						ltrtitles.put(total, dayobj.optString("forage", ""));
					total++;
				}
			}
		}
		bgColors = new int[total];
		actionbarColors = new int[total];
		for(int i = 0; i < total; ++i) {
			JSONObject jobj = (JSONObject) fragments.get(i);
			double colorval = jobj.optDouble("color", 0); 
			// Doubling and truncating gives an index into BGS and COLORS, which must be 0 to 4.
			// For example, 1.2 gives 2.4, then 2, which selects boot_bg3. A missing "color" gives
			// index 0.
			int color = (int)(colorval * 2);
			System.out.println("page color = " + color  + " oricolor =" +  jobj.optDouble("color", -1));
			bgColors[i] = BGS[color];
			actionbarColors[i] = COLORS[color];
		}
		this.caseuid = caseuid;
	}

	/**
	 * Builds a new fragment each time from the stored title and JSON.
	 */
	@Override
	public Fragment getItem(int position) {
		return LTRCardFragment.newInstance(ltrtitles.get(position),
				fragments.get(position), caseuid);
	}
	
	public int getBGColorRes(int position) {
		return bgColors[position];
	}
	
	public int getActionbarColorRes(int position) {
		return actionbarColors[position];
	}

	@Override
	public int getCount() {
		return total;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ltrtitles.get(position);
	}

	@Override
	public int getIconResId(int index) {
		// Only the page currently shown gets the white_article icon.
		return vp.getCurrentItem() == index ? R.drawable.white_article : R.drawable.white_article2 ;
	}
}
