package com.galrevo.yizhen.view.dragsortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place. While a row is dragged its slot stays
 * empty, a floating copy follows the finger and a line marks where it will land; on release the
 * DropListener is told the old and the new position and reorders the data. Drags are started by a
 * controller (see DragSortController) set as both the FloatViewManager and the touch listener.
 */
public class DragSortListView extends ListView {

	/**
	 * Told where a dragged row was dropped: it should move the item at from to position to.
	 */
	public interface DropListener {
		void drop(int from, int to);
	}

	/**
	 * Makes and disposes of the floating view drawn under the finger while a row is dragged.
	 */
	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDestroyFloatView(View floatView);
	}

	private DropListener mDropListener;
	private FloatViewManager mFloatViewManager;
	private boolean mDragEnabled = true;

	private boolean mDragging = false;
	/**
	 * The dragged row's list position (headers counted) and the data position it would drop at.
	 */
	private int mSrcPos = INVALID_POSITION;
	private int mDstPos = INVALID_POSITION;
	private View mFloatView;
	/**
	 * Top of the floating view, and the distance from the touch point to that top.
	 */
	private int mFloatTop;
	private int mTouchOffsetY;
	private int mLastY;

	private Paint mLinePaint;
	private int mLineHeight;
	private int mScrollZone;

	private final Runnable mAutoScroll = new Runnable() {
		@Override
		public void run() {
			if (!mDragging) {
				return;
			}
			int step = 0;
			if (mLastY < mScrollZone) {
				step = -mScrollZone / 4;
			} else if (mLastY > getHeight() - mScrollZone) {
				step = mScrollZone / 4;
			}
			if (step != 0) {
				smoothScrollBy(step, 16);
				updateDropPosition();
				invalidate();
			}
			postDelayed(this, 16);
		}
	};

	public DragSortListView(Context context) {
		super(context);
		init(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mLineHeight = Math.max(2, (int) (2 * density));
		mScrollZone = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				context.getResources().getDisplayMetrics());
		mLinePaint = new Paint();
		mLinePaint.setColor(0xFF2BB673);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	/**
	 * With dragging off, startDrag does nothing and the list behaves like a plain ListView.
	 */
	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
		if (!enabled && mDragging) {
			stopDrag(false);
		}
	}

	public boolean isDragEnabled() {
		return mDragEnabled;
	}

	public boolean isDragging() {
		return mDragging;
	}

	/**
	 * Starts dragging the row at the given list position (as pointToPosition gives it, headers
	 * included), touched at y (in list coordinates).
	 * Returns false when dragging is off, a drag is already going on or the row is not on screen.
	 */
	public boolean startDrag(int position, int y) {
		if (!mDragEnabled || mDragging || mFloatViewManager == null) {
			return false;
		}
		if (position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		View floatView = mFloatViewManager.onCreateFloatView(position);
		if (floatView == null) {
			return false;
		}
		mFloatView = floatView;
		int widthSpec = MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY);
		mFloatView.measure(widthSpec, heightSpec);
		mFloatView.layout(0, 0, mFloatView.getMeasuredWidth(), mFloatView.getMeasuredHeight());

		mSrcPos = position;
		mDstPos = position - getHeaderViewsCount();
		mFloatTop = row.getTop();
		mTouchOffsetY = y - row.getTop();
		mLastY = y;
		mDragging = true;
		// The list must not scroll or select rows under the finger while the row is dragged.
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		post(mAutoScroll);
		invalidate();
		return true;
	}

	/**
	 * Moves the floating row so the touch point is at y (in list coordinates).
	 */
	public void dragTo(int y) {
		if (!mDragging) {
			return;
		}
		mLastY = y;
		int floatHeight = mFloatView.getHeight();
		mFloatTop = Math.max(0, Math.min(y - mTouchOffsetY, getHeight() - floatHeight));
		updateDropPosition();
		invalidate();
	}

	/**
	 * Ends the drag. With drop true the DropListener is told the move (also when the row returns to
	 * its own place, as from == to); otherwise the drag is abandoned.
	 */
	public void stopDrag(boolean drop) {
		if (!mDragging) {
			return;
		}
		removeCallbacks(mAutoScroll);
		mDragging = false;
		int from = mSrcPos - getHeaderViewsCount();
		int to = mDstPos;
		mSrcPos = INVALID_POSITION;
		mDstPos = INVALID_POSITION;
		if (mFloatViewManager != null && mFloatView != null) {
			mFloatViewManager.onDestroyFloatView(mFloatView);
		}
		mFloatView = null;
		if (drop && mDropListener != null && from >= 0 && to >= 0) {
			mDropListener.drop(from, to);
		}
		invalidate();
	}

	/**
	 * The drop position is the row under the middle of the floating view, counting the dragged row
	 * as already taken out of the list.
	 */
	private void updateDropPosition() {
		int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (count <= 0) {
			return;
		}
		int middle = mFloatTop + mFloatView.getHeight() / 2;
		int pos = INVALID_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (middle >= child.getTop() && middle < child.getBottom()) {
				pos = getFirstVisiblePosition() + i;
				break;
			}
		}
		if (pos == INVALID_POSITION) {
			if (getChildCount() > 0 && middle < getChildAt(0).getTop()) {
				pos = getFirstVisiblePosition();
			} else {
				pos = getLastVisiblePosition();
			}
		}
		pos -= getHeaderViewsCount();
		mDstPos = Math.max(0, Math.min(pos, count - 1));
	}

	/**
	 * The dragged row's own slot is left empty while it floats.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (mDragging && getPositionForView(child) == mSrcPos) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mDragging || mFloatView == null) {
			return;
		}
		// The line goes above the target row when moving up and below it when moving down, which is
		// where the row will sit after the drop.
		View target = getChildAt(mDstPos + getHeaderViewsCount() - getFirstVisiblePosition());
		if (target != null) {
			int lineY = mDstPos <= mSrcPos - getHeaderViewsCount() ? target.getTop() : target.getBottom();
			canvas.drawRect(0, lineY - mLineHeight / 2, getWidth(), lineY + mLineHeight / 2 + 1, mLinePaint);
		}
		canvas.save();
		canvas.translate(0, mFloatTop);
		mFloatView.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mAutoScroll);
		super.onDetachedFromWindow();
	}
}
