/*
 * Small working replacement for the com.xfb.user.custom.view.pulltofresh library's
 * PullToRefreshSwipeListView (not served by any registry): the pull-to-refresh frame of
 * PullToRefreshBase around a SwipeMenuListView.
 */
package com.xfb.user.custom.view.pulltofresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

import com.xfb.user.custom.view.pulltofresh.library.swipemenu.SwipeMenuListView;

public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeMenuListView> {

	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes (id, size) belong to this frame, not to the list inside it.
		SwipeMenuListView lv = new SwipeMenuListView(context);
		lv.setId(android.R.id.list);
		// As in the library, the list's first row is the (here empty) header frame of the refresh
		// indicator, so item clicks count positions from 1; menu positions stay the adapter's.
		lv.addHeaderView(new android.widget.FrameLayout(context), null, false);
		return lv;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	@Override
	protected boolean isReadyForPullDown() {
		SwipeMenuListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (lv.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = lv.getChildAt(0);
		return first == null || first.getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		SwipeMenuListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int count = lv.getCount();
		int last = lv.getLastVisiblePosition();
		if (last < count - 1) {
			return false;
		}
		View lastChild = lv.getChildAt(last - lv.getFirstVisiblePosition());
		return lastChild == null || lastChild.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
