/*
 * ListView with its own touch handling turned off. onTouchEvent always returns false, so touches
 * neither scroll it nor click items, and the event goes back to its parent.
 */
package com.galrevo.yizhen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoClickListView extends ListView {
	public NoClickListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoClickListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoClickListView(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

}
