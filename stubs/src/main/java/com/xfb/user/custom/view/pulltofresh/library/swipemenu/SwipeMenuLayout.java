/*
 * Small working replacement for the com.xfb.user.custom.view.pulltofresh library's swipe-menu
 * (not served by any registry): one row of a SwipeMenuListView. It holds the adapter's row view and,
 * just outside its right edge, the row's menu buttons; setOffset slides both to the left.
 */
package com.xfb.user.custom.view.pulltofresh.library.swipemenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class SwipeMenuLayout extends FrameLayout {

	/** Told when one of the row's menu buttons is tapped. */
	interface OnMenuButtonClickListener {
		void onMenuButtonClick(SwipeMenuLayout layout, int index);
	}

	private static final int DEFAULT_ITEM_WIDTH_DP = 90;

	private View mContentView;
	private final LinearLayout mMenuView;
	private final SwipeMenu mMenu;
	private final int mMenuWidth;
	private float mOffset;
	private int mPosition;

	SwipeMenuLayout(Context context, View contentView, SwipeMenu menu,
			final OnMenuButtonClickListener listener) {
		super(context);
		mMenu = menu;
		mMenuView = new LinearLayout(context);
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		int defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DEFAULT_ITEM_WIDTH_DP, context.getResources().getDisplayMetrics());
		int menuWidth = 0;
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			int width = item.getWidth() > 0 ? item.getWidth() : defaultWidth;
			menuWidth += width;
			ImageView button = new ImageView(context);
			button.setScaleType(ImageView.ScaleType.CENTER);
			if (item.getBackground() != null) {
				button.setBackgroundDrawable(item.getBackground());
			}
			if (item.getIcon() != null) {
				button.setImageDrawable(item.getIcon());
			}
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onMenuButtonClick(SwipeMenuLayout.this, index);
					}
				}
			});
			mMenuView.addView(button, new LinearLayout.LayoutParams(width,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mMenuWidth = menuWidth;
		setContentView(contentView);
		addView(mMenuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		setOffset(0);
	}

	View getContentView() {
		return mContentView;
	}

	void setContentView(View contentView) {
		if (contentView == mContentView) {
			return;
		}
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
		if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if (contentView.getParent() instanceof ViewGroup) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		addView(contentView, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
		contentView.setTranslationX(-mOffset);
	}

	public SwipeMenu getMenu() {
		return mMenu;
	}

	public int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	int getMenuWidth() {
		return mMenuWidth;
	}

	float getOffset() {
		return mOffset;
	}

	/** Slides the row left by offset pixels (0 = closed, the menu width = open). */
	void setOffset(float offset) {
		mOffset = Math.max(0, Math.min(offset, mMenuWidth));
		if (mContentView != null) {
			mContentView.setTranslationX(-mOffset);
		}
		mMenuView.setTranslationX(mMenuWidth - mOffset);
	}

	public boolean isOpen() {
		return mOffset > 0;
	}

	public void openMenu() {
		setOffset(mMenuWidth);
	}

	public void closeMenu() {
		setOffset(0);
	}

	/** True when x (in this row's coordinates) falls on the shown part of the menu. */
	boolean isInMenu(float x) {
		return mOffset > 0 && x >= getWidth() - mOffset;
	}
}
