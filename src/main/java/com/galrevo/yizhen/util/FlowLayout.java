/*
 * Measures and places children in rows that wrap at the available width, like words in a
 * paragraph. Each child's FlowLayout.LayoutParams gives the gap to its right and the extra height
 * its row takes below it. onMeasure and onLayout walk the children with the same wrapping rule,
 * and onLayout uses the sizes that onMeasure stored, so the two must stay in step. Both skip GONE
 * children. Any other LayoutParams are replaced by ones with a 1-pixel gap each way.
 */
package com.galrevo.yizhen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit in
 * the width, like words in a paragraph (used for medicine and disease tags). Each child's
 * LayoutParams give the gap after it and the gap below its row.
 */
public class FlowLayout extends ViewGroup {

	/**
	 * Gaps of one child: horizontalSpacing to the right of it, verticalSpacing below its row.
	 * The child itself is measured as wrap_content.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public final int horizontalSpacing;
		public final int verticalSpacing;

		public LayoutParams(int horizontalSpacing, int verticalSpacing) {
			super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}
	}

	private static final int DEFAULT_SPACING = 1;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
				- getPaddingRight();
		// With no width limit the wrap test below is skipped, so every child stays in one row.
		boolean unbounded = widthMode == MeasureSpec.UNSPECIFIED;
		int childWidthSpec = unbounded ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(childWidthSpec, childHeightSpec);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			// The check x > 0 stops a child that is wider than the row from wrapping while its row
			// is still empty. Example: with maxWidth 300 and children 120 wide with a 10 px gap,
			// the third child starts at x=260; 260+120 is more than 300, so it wraps.
			if (!unbounded && x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			// Uses the child's right edge without its trailing gap, so the last gap in a row adds
			// no width.
			widest = Math.max(widest, x + w);
			x += w + lp.horizontalSpacing;
			// Row height includes verticalSpacing, so the gap under the last row is also counted
			// in the content height.
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.verticalSpacing);
		}
		int contentHeight = y + rowHeight;

		// EXACTLY uses the given width. Otherwise the width is the widest row plus padding, capped
		// at the limit in AT_MOST mode.
		int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
				: widest + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
		}
		int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Same limit as maxWidth in onMeasure, shifted by the left padding, so rows break
			// where they were measured.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + lp.horizontalSpacing;
			rowHeight = Math.max(rowHeight, h + lp.verticalSpacing);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(DEFAULT_SPACING, DEFAULT_SPACING);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(DEFAULT_SPACING, DEFAULT_SPACING);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(DEFAULT_SPACING, DEFAULT_SPACING);
	}
}
