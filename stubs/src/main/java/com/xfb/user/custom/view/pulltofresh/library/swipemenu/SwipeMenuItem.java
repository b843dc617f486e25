/*
 * Small working replacement for the com.xfb.user.custom.view.pulltofresh library's swipe-menu
 * (not served by any registry): one button of a row's swipe menu, with a background, a width in
 * pixels and an icon.
 */
package com.xfb.user.custom.view.pulltofresh.library.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private final Context mContext;
	private Drawable mBackground;
	private Drawable mIcon;
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setIcon(int resId) {
		mIcon = resId == 0 ? null : mContext.getResources().getDrawable(resId);
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getWidth() {
		return mWidth;
	}
}
