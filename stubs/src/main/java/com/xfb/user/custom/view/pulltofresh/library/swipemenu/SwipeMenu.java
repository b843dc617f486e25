/*
 * Small working replacement for the com.xfb.user.custom.view.pulltofresh library's swipe-menu
 * (not served by any registry): the buttons shown when one row of a SwipeMenuListView is swiped
 * left. A SwipeMenuCreator fills one for every row view.
 */
package com.xfb.user.custom.view.pulltofresh.library.swipemenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final Context mContext;
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	private int mViewType;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	public SwipeMenuItem getMenuItem(int index) {
		return mItems.get(index);
	}

	/** The adapter's view type of the row this menu belongs to. */
	public int getViewType() {
		return mViewType;
	}

	void setViewType(int viewType) {
		mViewType = viewType;
	}
}
