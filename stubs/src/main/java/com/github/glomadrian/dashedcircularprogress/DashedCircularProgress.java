/*
 * Small working replacement for glomadrian's DashedCircularProgress (not served by any registry): a
 * ring of dashes with the part for the current value (0 to 100) drawn over it in colour, clockwise
 * from the top. setValue moves the ring to the new value in a short animation and tells the
 * OnValueChangeListener each step.
 */
package com.github.glomadrian.dashedcircularprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class DashedCircularProgress extends View {

	public interface OnValueChangeListener {
		void onValueChange(float value);
	}

	private static final float MIN = 0f;
	private static final float MAX = 100f;
	private static final int DEFAULT_SIZE_DP = 200;
	private static final long DURATION = 800;

	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mStrokeWidth;
	private float mValue = MIN;
	private ValueAnimator mAnimator;
	private OnValueChangeListener mListener;

	public DashedCircularProgress(Context context) {
		super(context);
		init();
	}

	public DashedCircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mStrokeWidth = dp(12);
		float dash = dp(2);
		mBackgroundPaint.setStyle(Paint.Style.STROKE);
		mBackgroundPaint.setStrokeWidth(mStrokeWidth);
		mBackgroundPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		mBackgroundPaint.setPathEffect(new DashPathEffect(new float[] { dash, dash * 2 }, 0));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mStrokeWidth);
		mProgressPaint.setColor(Color.rgb(0x3C, 0xB3, 0x71));
		mProgressPaint.setPathEffect(new DashPathEffect(new float[] { dash, dash * 2 }, 0));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setOnValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	public float getValue() {
		return mValue;
	}

	/**
	 * Moves the progress to value, clamped to 0..100.
	 */
	public void setValue(float value) {
		float target = Math.max(MIN, Math.min(MAX, value));
		if (Float.isNaN(target)) {
			return;
		}
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mValue, target);
		mAnimator.setDuration(DURATION);
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mValue = (Float) animation.getAnimatedValue();
				if (mListener != null) {
					mListener.onValueChange(mValue);
				}
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int def = (int) dp(DEFAULT_SIZE_DP);
		int w = resolveSize(def, widthMeasureSpec);
		int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : resolveSize(Math.min(w, def), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		float half = mStrokeWidth / 2f;
		mOval.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(mOval, 0, 360, false, mBackgroundPaint);
		float sweep = (mValue - MIN) / (MAX - MIN) * 360f;
		if (sweep > 0) {
			canvas.drawArc(mOval, -90, sweep, false, mProgressPaint);
		}
	}
}
