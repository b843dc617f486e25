/*
 * Draws a vertical picker whose scroll position is the float offset, with row i centred when
 * offset equals i × itemHeight. Drags move offset directly; a fast release starts a Scroller
 * fling, a slow release, tap or cancel snaps to a row, and computeScroll copies the Scroller into
 * offset each frame. A finished fling snaps; a finished snap calls settle, which rounds offset to
 * a row, folds it into range and calls the listener only if the selection changed. setLabels and
 * setSelection jump without a callback.
 */
package com.galrevo.yizhen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列一组文字，中间一行为选中项。
 * 手指拖动或快速滑动后停在最近的一项；点击上下的某一行会滚到该行。
 * 停稳后如果选中项变了，回调 WheelItemSelectedListener。
 */
public class Wheel extends View {

	/** 选中项改变的回调 */
	public interface WheelItemSelectedListener {
		void onItemSelected(int position, String label);
	}

	/** 可见的行数（奇数，中间一行为选中项） */
	private static final int VISIBLE_ITEMS = 5;

	/**
	 * A private copy with nulls turned into empty strings, so drawing and measuring never meet a
	 * null label.
	 */
	private List<String> labels = new ArrayList<String>();
	private int selection = 0;
	private boolean cycleEnable = true;
	private float alphaGradual = 0.7f;

	private int dividerColor = 0xFFCCCCCC;
	private int dividerWidth = 1;

	private Paint textPaint;
	private Paint selectedPaint;
	private Paint dividerPaint;
	/**
	 * Row height, 2.2 times the 18 sp text size; onMeasure wants five rows of it.
	 */
	private int itemHeight;

	/** 当前滚动位置（像素），等于 选中下标 * itemHeight 时静止对齐 */
	private float offset = 0;
	private float lastY;
	private float downY;
	private boolean isDragging;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	/**
	 * True while the Scroller runs a snap rather than a fling, which decides whether finishing
	 * settles or snaps again.
	 */
	private boolean isSnapping;

	private WheelItemSelectedListener listener;

	public Wheel(Context context) {
		super(context);
		init(context);
	}

	public Wheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Wheel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(textSize * 0.9f);
		textPaint.setColor(0xFF666666);
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint.setTextSize(textSize);
		selectedPaint.setColor(0xFF333333);
		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dividerPaint.setStyle(Paint.Style.STROKE);
		itemHeight = (int) (textSize * 2.2f);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		scroller = new Scroller(context);
	}

	/** 设置备选文字，选中项回到第一项 */
	public void setLabels(List<String> list) {
		labels = new ArrayList<String>();
		if (list != null) {
			for (Object o : list) {
				labels.add(o == null ? "" : o.toString());
			}
		}
		// Stops any fling or snap so it cannot later settle on an index of the old list.
		scroller.forceFinished(true);
		isSnapping = false;
		selection = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	/** 离中间每远一行，文字透明度乘以这个系数（0~1） */
	public void setAlphaGradual(float gradual) {
		if (gradual < 0) {
			gradual = 0;
		} else if (gradual > 1) {
			gradual = 1;
		}
		alphaGradual = gradual;
		invalidate();
	}

	/** 是否首尾相接循环滚动 */
	public void setCycleEnable(boolean enable) {
		cycleEnable = enable;
		invalidate();
	}

	/** 选中行上下的分隔线，宽度不大于 0 时不画 */
	public void setDivider(int color, int width) {
		dividerColor = color;
		dividerWidth = width;
		invalidate();
	}

	/** 直接选中某一项（不回调监听） */
	public void setSelection(int position) {
		if (labels.size() == 0) {
			selection = 0;
			offset = 0;
			invalidate();
			return;
		}
		if (position < 0) {
			position = 0;
		} else if (position >= labels.size()) {
			position = labels.size() - 1;
		}
		scroller.forceFinished(true);
		isSnapping = false;
		selection = position;
		// Position is clamped first: 12 in a 10-item list selects index 9, at offset 9 ×
		// itemHeight.
		offset = position * itemHeight;
		invalidate();
	}

	public int getSelection() {
		return selection;
	}

	/** 当前选中的文字，没有备选项时为 null */
	public String getSelectLabel() {
		if (labels.size() == 0) {
			return null;
		}
		return labels.get(selection);
	}

	public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wantHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		int maxText = 0;
		for (String s : labels) {
			maxText = Math.max(maxText, (int) selectedPaint.measureText(s));
		}
		// Widest label plus one row height of margin on each side.
		int wantWidth = maxText + itemHeight * 2 + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec),
				resolveSize(wantHeight, heightMeasureSpec));
	}

	private int wrap(int index) {
		int n = labels.size();
		// Java's % keeps the dividend's sign, so negatives are shifted up: wrap(-2) with 10 labels
		// is -2 + 10 = 8.
		int r = index % n;
		return r < 0 ? r + n : r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = labels.size();
		float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
		if (n > 0) {
			int centerIndex = Math.round(offset / itemHeight);
			// One row beyond the visible five on each side, so rows sliding in at the edges are
			// already drawn during a scroll.
			int half = VISIBLE_ITEMS / 2 + 1;
			for (int i = centerIndex - half; i <= centerIndex + half; i++) {
				int index = i;
				if (cycleEnable) {
					index = wrap(i);
				} else if (i < 0 || i >= n) {
					continue;
				}
				// Position uses the unwrapped i, so cycling rows keep their place; only the label
				// index is folded.
				float y = centerY + i * itemHeight - offset;
				float distance = Math.abs(y - centerY) / itemHeight;
				Paint paint = distance < 0.5f ? selectedPaint : textPaint;
				// Fades by distance in rows: with alphaGradual 0.7, a row two away gets 255 ×
				// 0.49, cast to 124.
				int alpha = (int) (255 * Math.pow(alphaGradual, distance));
				paint.setAlpha(Math.max(0, Math.min(255, alpha)));
				Paint.FontMetrics fm = paint.getFontMetrics();
				// Moves the baseline by half of ascent plus descent so the text is centred
				// vertically on y.
				float baseline = y - (fm.ascent + fm.descent) / 2f;
				canvas.drawText(labels.get(index), centerX, baseline, paint);
			}
			// The paints are shared by all rows, so their alpha goes back to opaque after the
			// loop.
			selectedPaint.setAlpha(255);
			textPaint.setAlpha(255);
		}
		if (dividerWidth > 0) {
			dividerPaint.setColor(dividerColor);
			dividerPaint.setStrokeWidth(dividerWidth);
			float top = centerY - itemHeight / 2f;
			float bottom = centerY + itemHeight / 2f;
			canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, dividerPaint);
			canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, dividerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (labels.size() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			isSnapping = false;
			downY = event.getY();
			lastY = downY;
			isDragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			// Movement within the touch slop is no drag, so small jitter before lifting still
			// counts as a tap.
			if (!isDragging && Math.abs(y - downY) > touchSlop) {
				isDragging = true;
			}
			if (isDragging) {
				// Moving the finger up 30 px adds 30 to offset, bringing later rows toward the
				// centre.
				offset += lastY - y;
				clampOffset();
				invalidate();
			}
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					// Without cycling the fling stops at the first and last rows; with cycling it
					// is practically unbounded, and halving the extremes leaves room so the int
					// positions do not overflow.
					int minY = cycleEnable ? Integer.MIN_VALUE / 2 : 0;
					int maxY = cycleEnable ? Integer.MAX_VALUE / 2 : (labels.size() - 1) * itemHeight;
					scroller.fling(0, (int) offset, 0, -velocity, 0, 0, minY, maxY);
					isSnapping = false;
					invalidate();
				} else {
					snapTo(Math.round(offset / itemHeight));
				}
			} else {
				// 点击：滚到被点的那一行
				float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
				// A tap 100 px below the centre with itemHeight 50 rounds to 2 rows, so the row
				// two below is snapped to.
				int rows = Math.round((event.getY() - centerY) / itemHeight);
				snapTo(Math.round(offset / itemHeight) + rows);
			}
			recycleTracker();
			return true;
		case MotionEvent.ACTION_CANCEL:
			snapTo(Math.round(offset / itemHeight));
			recycleTracker();
			return true;
		default:
			return true;
		}
	}

	private void recycleTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void clampOffset() {
		if (!cycleEnable) {
			float max = (labels.size() - 1) * itemHeight;
			if (offset < 0) {
				offset = 0;
			} else if (offset > max) {
				offset = max;
			}
		}
	}

	/** 平滑滚到第 index 行（循环时可以超出范围，停下后再折回） */
	private void snapTo(int index) {
		if (!cycleEnable) {
			index = Math.max(0, Math.min(labels.size() - 1, index));
		}
		int target = index * itemHeight;
		int start = (int) offset;
		// Already aligned: no scroll would run to reach computeScroll, so settle is called at
		// once.
		if (start == target) {
			settle();
			return;
		}
		isSnapping = true;
		// Covers the whole distance in 250 ms; computeScroll feeds each position into offset on
		// redraw.
		scroller.startScroll(0, start, 0, target - start, 250);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offset = scroller.getCurrY();
			clampOffset();
			invalidate();
			if (scroller.isFinished()) {
				finishScroll();
			}
		} else if (isSnapping) {
			finishScroll();
		}
	}

	private void finishScroll() {
		if (isSnapping) {
			isSnapping = false;
			settle();
		} else {
			// 快速滑动结束，再对齐到最近的一行
			snapTo(Math.round(offset / itemHeight));
		}
	}

	/** 已对齐：更新选中项，变化时通知监听 */
	private void settle() {
		if (labels.size() == 0) {
			return;
		}
		// With 10 labels and itemHeight 50, an offset of −120 rounds to row −2, wraps to 8 and
		// becomes 400, or clamps to 0 without cycling.
		int index = Math.round(offset / itemHeight);
		index = cycleEnable ? wrap(index) : Math.max(0, Math.min(labels.size() - 1, index));
		offset = index * itemHeight;
		invalidate();
		// A tap on the selected row settles on the same index and reaches no listener.
		if (index != selection) {
			selection = index;
			if (listener != null) {
				listener.onItemSelected(selection, labels.get(selection));
			}
		}
	}
}
