/*
 * Pager adapter over a fixed list of prebuilt page views. A page view is reattached as it scrolls
 * into range and removed when it leaves.
 */
package com.galrevo.yizhen.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the emoji panel: one ready-made view (a grid of faces) per page.
 */
public class FacePageAdeapter extends PagerAdapter {

	private List<View> pages;

	public FacePageAdeapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// addView throws IllegalStateException for a view that already has a parent, so a page
		// still attached elsewhere is detached first.
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
