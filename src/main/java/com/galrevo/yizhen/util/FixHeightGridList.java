/*
 * GridView that, once expandable is set, measures its height with AT_MOST and a very large bound,
 * so it takes the full height of all its rows instead of scrolling. When not expandable, it
 * measures like a plain GridView.
 */
package com.galrevo.yizhen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 固定高度的GridView，防止GridView的滚动冲突
 */
public class FixHeightGridList extends GridView {

	// 默认不允许扩展
	private boolean expendable = false;

	public FixHeightGridList(Context context) {
		super(context);
	}

	public FixHeightGridList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixHeightGridList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The value is only stored and takes effect at the next measure pass, because no layout
	 * request is made here.
	 */
	public void setExpandable(boolean isExpandable) {
		expendable = isExpandable;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expendable) {
			int expandSpec = MeasureSpec.makeMeasureSpec(16777215,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
