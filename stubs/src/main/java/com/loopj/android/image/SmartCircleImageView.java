/*
 * Small working replacement for the round variant of the loopj smart-image-view library (not served
 * by any registry): a SmartImageView whose picture, however it was set, is drawn inside the largest
 * circle that fits the view.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

public class SmartCircleImageView extends SmartImageView {

	private final Path mClip = new Path();

	public SmartCircleImageView(Context context) {
		super(context);
	}

	public SmartCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		mClip.reset();
		mClip.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f,
				Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
