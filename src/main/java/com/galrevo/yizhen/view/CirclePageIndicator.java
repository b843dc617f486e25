/*
 * Draws one dot per page of the bound ViewPager, centred in the padded area, filling the dot at
 * currentPage. It registers itself as the pager's page-change listener: onPageSelected moves the
 * filled dot, and all three callbacks are passed on to the listener given by
 * setOnPageChangeListener. setViewPager must come before setCurrentItem, and notifyDataSetChanged
 * re-measures after the adapter's count changes.
 */
package com.galrevo.yizhen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, with the current page's dot filled. Page
 * changes of the pager reach the listener set with setOnPageChangeListener through this view.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private static final float RADIUS_DP = 3.5f;
	private static final float GAP_DP = 8f;

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius and gap in pixels, from the dp constants times the screen density.
	 */
	private final float radius;
	private final float gap;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = RADIUS_DP * density;
		gap = GAP_DP * density;
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(Color.parseColor("#D0D0D0"));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.parseColor("#808080"));
	}

	private int getPageCount() {
		if (viewPager == null) {
			return 0;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		// Zero when nothing is bound, which draws no dots.
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float step = radius * 2 + gap;
		// At density 2 the radius is 7 px and the gap 16 px, so three dots span 3 × 14 + 2 × 16 =
		// 74 px, 30 px apart; left is the first dot's centre.
		float total = count * radius * 2 + (count - 1) * gap;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f + radius;
		float cy = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? fillPaint
					: pagePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Wants the dots' span plus padding, one pixel more to make up for the cast to int
		// dropping a fraction; the height holds one dot plus the gap as margin.
		int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 2
				+ Math.max(0, count - 1) * gap + 1);
		int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + gap);
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
				resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager is skipped so this view is not registered as a listener twice.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		// Starts from the pager's own page, since adding a listener brings no onPageSelected for
		// the page already shown.
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		// Set here as well as in onPageSelected, so the dot is right even when the pager sends no
		// callback.
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
