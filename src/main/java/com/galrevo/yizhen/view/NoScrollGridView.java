/*
 * Makes a GridView measure to the full height of all its rows, so it never scrolls itself and can
 * sit inside a scrolling parent.
 */
package com.galrevo.yizhen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不滚动的 GridView：测量时给出足够的高度，把所有行都排出来，
 * 适合放在 ListView 或 ScrollView 的条目里。
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度用 AT_MOST 加一个很大的值，GridView 会量出全部行的总高度
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		// Shifting right by 2 keeps the size clear of the two top bits a MeasureSpec uses for its
		// mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
