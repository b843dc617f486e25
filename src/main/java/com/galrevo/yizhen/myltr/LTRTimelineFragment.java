/*
 * Shows lab-result cards in a ViewPager with a row of indicator icons, from a URL given in the
 * arguments, optionally for one case. loadData either fetches through BGTask and stores the
 * response in APICache under cacheTag, or parses the cached JSON. Both paths go through parseData,
 * which builds an LTRCardsAdapter, picks the starting page and styles it. onPageViewSelect
 * rebuilds the icons and sets the title, background and action bar color for a page. onCreateView
 * must run before loadData, since it sets caseuid, cacheTag and the views.
 */
package com.galrevo.yizhen.myltr;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.util.APICache;
import com.viewpagerindicator.IconPagerAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class LTRTimelineFragment extends Fragment {

	/**
	 * 要加载数据的地址
	 */
	private String url;

	private View rootView;
	private LinearLayout indicatorlayout;

	private LTRCardsAdapter mSectionsPagerAdapter;

	/**
	 * The {@link android.support.v4.view.ViewPager} that will host the section
	 * contents.
	 */
	private ViewPager mViewPager;

	/**
	 * Either "timeline" or "timeline-case-" plus the case uid, so each case is cached apart from
	 * the overall timeline.
	 */
	private String cacheTag;

	/**
	 * If not null, shows the timeline of that case
	 */
	private String caseuid;

	/**
	 * Bundle keys: ARG_PARAM1 holds the case uid and ARG_PARAM2 the URL to load.
	 */
	private static final String ARG_PARAM1 = "uid";
	private static final String ARG_PARAM2 = "url";

	public static LTRTimelineFragment newInstance(String url, String uid) {
		LTRTimelineFragment fragment = new LTRTimelineFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, uid);
		args.putString(ARG_PARAM2, url);
		fragment.setArguments(args);
		return fragment;
	}

	private void parseData(JSONObject obj) {

		// A new adapter is built on every load, replacing the previous one and its pages.
		mSectionsPagerAdapter = new LTRCardsAdapter(getActivity()
				.getSupportFragmentManager(), obj, mViewPager, caseuid);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// 没有caseuid时默认选中最后一个，否则选中第一个
		if (mSectionsPagerAdapter.getCount() > 0) {
			// With 5 cards and no caseuid, pos becomes 4; with a caseuid it stays 0.
			int pos=0;
			if (caseuid == null) {
				pos = mSectionsPagerAdapter.getCount() - 1;
			}
			mViewPager.setCurrentItem(pos);
			// Called directly so the page styling is applied even when setCurrentItem fires no
			// page-selected event.
			onPageViewSelect(pos);
		} else {
			// 没有数据可用
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.myltr_nodata),
					Toast.LENGTH_LONG).show();
			// No cards means the host activity is closed after the toast.
			getActivity().finish();
		}

	}

	public void loadData() {
		// APICache decides between a network fetch and reuse of the stored JSON for this tag.
		if (APICache.isNeedRefresh(getActivity(), cacheTag)) {
			url = getArguments().getString(ARG_PARAM2);
			BGTask task = new BGTask(true, null, url, getActivity(),
					caseuid == null ? R.drawable.mine_loading
							: R.drawable.about_loading) {

				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					JSONObject obj = (JSONObject) resObj;
					// The response is stored before parsing, so a later load that needs no refresh
					// parses this same JSON.
					APICache.updateData(LTRTimelineFragment.this.getActivity(), cacheTag,
							obj.toString());
					parseData(obj);
				}
			};
			// The case parameters are sent only for a case-scoped timeline.
			if (caseuid != null) {
				task.setParam("caseuid", caseuid);
				task.setParam("type", "1");
			}
			task.execute();
		} else {

			try {
				// Cached text that is not valid JSON is only logged, and the pager is left as it
				// was.
				parseData(new JSONObject(APICache.getData(getActivity(),
						cacheTag)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onPageViewSelect(int position) {
		// Cleared first so icons are not duplicated on each page selection.
		indicatorlayout.removeAllViews();

		// Rebuild the indicator icons from the adapter
		IconPagerAdapter iconAdapter = (IconPagerAdapter) mViewPager
				.getAdapter();
		int count = iconAdapter.getCount();
		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(getActivity(), null,
					R.attr.vpiIconPageIndicatorStyle);
			image.setImageResource(iconAdapter.getIconResId(i));
			// setPadding takes pixels, so the gap is 8 px on each side whatever the screen
			// density.
			image.setPadding(8, 0, 8, 0);
			indicatorlayout.addView(image);
		}

		// Title, page background and action bar color are all looked up by position from the
		// adapter.
		getActivity().getActionBar().setTitle(
				mSectionsPagerAdapter.getPageTitle(position));
		rootView.setBackgroundResource(mSectionsPagerAdapter
				.getBGColorRes(position));
		getActivity()
				.getActionBar()
				.setBackgroundDrawable(
						new ColorDrawable(
								getActivity()
										.getResources()
										.getColor(
												mSectionsPagerAdapter
														.getActionbarColorRes(position))));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Arguments are read here rather than in onCreate, so caseuid and cacheTag exist only once
		// the view is created.
		caseuid = getArguments().getString(ARG_PARAM1);
		// 根据caseuid选择缓存标签
		if (caseuid == null) {
			cacheTag = "timeline";
		} else {
			cacheTag = "timeline-case-" + caseuid;
		}
		rootView = inflater.inflate(R.layout.fragment_view_page, container,
				false);
		mViewPager = (ViewPager) rootView.findViewById(R.id.ltrcards);
		indicatorlayout = (LinearLayout) rootView
				.findViewById(R.id.indicatorlayout);
		// Each swipe restyles the screen through onPageViewSelect.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				onPageViewSelect(pos);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		return rootView;
	}

}
