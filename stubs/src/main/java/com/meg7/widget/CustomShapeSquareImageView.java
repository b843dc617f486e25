/*
 * Small working replacement for com.meg7.widget.CustomShapeSquareImageView (not served by any
 * registry): a square ImageView that shows a placeholder until a picture is set and draws the
 * picture clipped to a shape: a circle, the plain square, or the alpha of a mask image resource
 * (raw or drawable PNG) stretched over the view.
 */
package com.meg7.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

public class CustomShapeSquareImageView extends ImageView {

	public static final int SHAPE_CIRCLE = 1;
	public static final int SHAPE_SQUARE = 2;
	public static final int SHAPE_MASK = 3;

	private final int mShape;
	private final int mMaskResId;
	private Bitmap mMask;
	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF mBounds = new RectF();
	private final Rect mMaskSrc = new Rect();

	public CustomShapeSquareImageView(Context context, int placeholderResId, int shape, int maskResId) {
		super(context);
		mShape = shape;
		mMaskResId = maskResId;
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		if (placeholderResId != 0) {
			setImageResource(placeholderResId);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = getMeasuredWidth();
		setMeasuredDimension(size, size);
	}

	private Bitmap getMask() {
		if (mMask == null && mMaskResId != 0) {
			mMask = BitmapFactory.decodeResource(getResources(), mMaskResId);
		}
		return mMask;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0 || mShape == SHAPE_SQUARE) {
			super.onDraw(canvas);
			return;
		}
		mBounds.set(0, 0, w, h);
		int save = canvas.saveLayer(mBounds, null);
		super.onDraw(canvas);
		if (mShape == SHAPE_CIRCLE) {
			canvas.drawOval(mBounds, mMaskPaint);
		} else {
			Bitmap mask = getMask();
			if (mask != null) {
				mMaskSrc.set(0, 0, mask.getWidth(), mask.getHeight());
				canvas.drawBitmap(mask, mMaskSrc, mBounds, mMaskPaint);
			}
		}
		canvas.restoreToCount(save);
	}
}
