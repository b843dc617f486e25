package com.galrevo.yizhen.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scroll picker of strings. The selected string sits in the middle, larger and darker;
 * its neighbours fade out above and below. Dragging moves the selection one entry per row height
 * and a release settles on the nearest entry.
 */
public class PickerView extends View {

	/**
	 * Text size of the selected row and of the farthest shown row, in sp.
	 */
	private static final float MAX_TEXT_SP = 20f;
	private static final float MIN_TEXT_SP = 13f;
	private static final int MAX_ALPHA = 255;
	private static final int MIN_ALPHA = 90;
	/**
	 * Rows shown above and below the selected one.
	 */
	private static final int SIDE_ROWS = 2;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected = 0;

	private Paint mPaint;
	private float mMaxTextSize;
	private float mMinTextSize;
	private float mRowHeight;
	private int mTextColor = Color.rgb(0x33, 0x33, 0x33);

	private float mLastDownY;
	/**
	 * Offset of the rows from their rest position while dragging or settling, in pixels.
	 */
	private float mMoveLen = 0;
	private ValueAnimator mSettle;

	public PickerView(Context context) {
		super(context);
		init(context);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SP,
				context.getResources().getDisplayMetrics());
		mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SP,
				context.getResources().getDisplayMetrics());
		mRowHeight = mMaxTextSize * 2.2f;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(mTextColor);
	}

	/**
	 * Shows the given strings and selects the first one. The list is copied, so later changes to it
	 * show only after the next setData.
	 */
	public void setData(List<String> datas) {
		mDataList = new ArrayList<String>();
		if (datas != null) {
			mDataList.addAll(datas);
		}
		mCurrentSelected = 0;
		mMoveLen = 0;
		if (mSettle != null) {
			mSettle.cancel();
		}
		invalidate();
	}

	/**
	 * Index of the selected string in the list last given to setData (0 when it was empty).
	 */
	public int getmCurrentSelected() {
		return mCurrentSelected;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wanted = (int) (mRowHeight * (SIDE_ROWS * 2 + 1));
		int height = resolveSize(wanted, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getSuggestedMinimumWidth();
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataList.isEmpty()) {
			return;
		}
		float centerY = getHeight() / 2f + mMoveLen;
		drawRow(canvas, mCurrentSelected, centerY);
		for (int i = 1; i <= SIDE_ROWS + 1; i++) {
			drawRow(canvas, mCurrentSelected - i, centerY - i * mRowHeight);
			drawRow(canvas, mCurrentSelected + i, centerY + i * mRowHeight);
		}
	}

	private void drawRow(Canvas canvas, int index, float y) {
		if (index < 0 || index >= mDataList.size()) {
			return;
		}
		String text = mDataList.get(index);
		if (text == null) {
			return;
		}
		// Size and opacity fall off with the distance from the middle of the view.
		float distance = Math.abs(y - getHeight() / 2f);
		float scale = Math.max(0f, 1f - distance / (mRowHeight * (SIDE_ROWS + 0.5f)));
		mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
		mPaint.setAlpha((int) (MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * scale));
		FontMetricsInt fm = mPaint.getFontMetricsInt();
		float baseline = y - (fm.bottom + fm.top) / 2f;
		canvas.drawText(text, getWidth() / 2f, baseline, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mSettle != null) {
				mSettle.cancel();
			}
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mLastDownY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// Dragging down by more than half a row selects the previous entry, up the next one;
			// the ends hold.
			while (mMoveLen > mRowHeight / 2) {
				if (mCurrentSelected <= 0) {
					mMoveLen = Math.min(mMoveLen, mRowHeight / 2);
					break;
				}
				mCurrentSelected--;
				mMoveLen -= mRowHeight;
			}
			while (mMoveLen < -mRowHeight / 2) {
				if (mCurrentSelected >= mDataList.size() - 1) {
					mMoveLen = Math.max(mMoveLen, -mRowHeight / 2);
					break;
				}
				mCurrentSelected++;
				mMoveLen += mRowHeight;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Slides the rows back so the selected one rests in the middle.
	 */
	private void settle() {
		if (mMoveLen == 0) {
			return;
		}
		mSettle = ValueAnimator.ofFloat(mMoveLen, 0f);
		mSettle.setDuration(150);
		mSettle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mMoveLen = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mSettle.start();
	}
}
