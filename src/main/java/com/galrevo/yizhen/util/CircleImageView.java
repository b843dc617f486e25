/*
 * Draws the image normally into an offscreen layer and then clears everything outside a circle.
 * onSizeChanged rebuilds the mask path whenever the size changes, and onDraw applies it with a
 * CLEAR paint.
 */
package com.galrevo.yizhen.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按 centerCrop 铺满，再把圆以外的部分擦掉。
 * 任何 Drawable（Glide 的位图、占位图、资源图）都能画成圆形。
 */
public class CircleImageView extends ImageView {

	private Paint maskPaint;
	private Path maskPath;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// This runs after the superclass constructor has applied the XML attributes, so any
		// scaleType set in XML is replaced by CENTER_CROP.
		setScaleType(ScaleType.CENTER_CROP);
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR sets every pixel the mask covers to transparent.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		maskPath = new Path();
		// With even-odd filling, the square minus the circle fills only the four corners.
		maskPath.setFillType(Path.FillType.EVEN_ODD);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		maskPath.reset();
		maskPath.addRect(0, 0, w, h, Path.Direction.CW);
		// The circle fits the area inside the padding and is centred there. If the padding leaves
		// no room, no circle is added and the whole view gets cleared.
		float radius = Math.min(w - getPaddingLeft() - getPaddingRight(),
				h - getPaddingTop() - getPaddingBottom()) / 2f;
		float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
		if (radius > 0) {
			maskPath.addCircle(cx, cy, radius, Path.Direction.CW);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero-sized view has nothing to draw and no layer to allocate.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Drawing into an offscreen layer means the CLEAR only erases this view's own pixels and
		// not what lies behind it. restoreToCount then composites the layer back.
		int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		// 方框减去圆（奇偶填充）即圆外的四个角，把它们清成透明
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(count);
	}
}
