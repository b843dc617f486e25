package com.galrevo.yizhen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that moves another view to the same horizontal offset whenever it
 * scrolls. Two of them pointed at each other (a table's title row and its body) stay in step.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private View mView;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The view to keep at this view's horizontal scroll offset.
	 */
	public void setScrollView(View view) {
		mView = view;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// scrollTo to the offset the other view already has does not call back, so two views
		// pointed at each other do not loop.
		if (mView != null && mView.getScrollX() != l) {
			mView.scrollTo(l, mView.getScrollY());
		}
	}
}
