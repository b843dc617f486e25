package com.galrevo.yizhen.myltr;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galrevo.yizhen.R;

/**
 * Small menu popup with an arrow pointing up at the button it drops from. Its items call the
 * activity's OnclickTestListener(View) through android:onClick in popwindow_arrow.xml, so the
 * activity that creates it must have that method.
 */
public class PopWindowArrow extends PopupWindow {

	private View mContentView;

	public PopWindowArrow(Activity activity) {
		super(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		mContentView = inflater.inflate(R.layout.popwindow_arrow, null);
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a tap outside or the back key close the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
	}
}
