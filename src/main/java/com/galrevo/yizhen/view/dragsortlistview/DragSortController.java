package com.galrevo.yizhen.view.dragsortlistview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Starts, moves and ends the drags of a DragSortListView from the touches on it, and makes the
 * floating copy of the dragged row. Set it as both the list's FloatViewManager and its touch
 * listener. A drag starts on the row's drag handle (setDragHandleId), either as soon as it is
 * touched (init mode ON_DOWN) or once the finger moves on it (ON_DRAG).
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	public static final int ON_DOWN = 0;
	public static final int ON_DRAG = 1;

	private final DragSortListView mDslv;
	private int mDragHandleId = 0;
	private boolean mSortEnabled = true;
	private int mDragInitMode = ON_DOWN;

	/**
	 * Row touched on its handle in ON_DRAG mode, waiting for the finger to move.
	 */
	private int mPendingPos = AdapterView.INVALID_POSITION;
	private int mDownY;
	private final int mTouchSlop;

	public DragSortController(DragSortListView dslv) {
		mDslv = dslv;
		mTouchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
	}

	/**
	 * Id of the view inside each row that must be touched to drag it; 0 makes the whole row the
	 * handle.
	 */
	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	/**
	 * This list has no gesture to remove rows, so only false is accepted.
	 */
	public void setRemoveEnabled(boolean enabled) {
		if (enabled) {
			throw new IllegalArgumentException("DragSortListView 不支持滑动删除");
		}
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	/**
	 * ON_DOWN (0) or ON_DRAG (1).
	 */
	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPendingPos = AdapterView.INVALID_POSITION;
			if (!mSortEnabled || !mDslv.isDragEnabled()) {
				return false;
			}
			int pos = handlePosition(ev);
			if (pos == AdapterView.INVALID_POSITION) {
				return false;
			}
			if (mDragInitMode == ON_DOWN) {
				return mDslv.startDrag(pos, y);
			}
			mPendingPos = pos;
			mDownY = y;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mDslv.isDragging()) {
				mDslv.dragTo(y);
				return true;
			}
			if (mPendingPos != AdapterView.INVALID_POSITION && Math.abs(y - mDownY) > mTouchSlop) {
				int start = mPendingPos;
				mPendingPos = AdapterView.INVALID_POSITION;
				if (mDslv.startDrag(start, mDownY)) {
					// The list saw the touch start; cancel its own handling before the drag takes
					// over.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					mDslv.onTouchEvent(cancel);
					cancel.recycle();
					mDslv.dragTo(y);
					return true;
				}
			}
			return false;
		case MotionEvent.ACTION_UP:
			mPendingPos = AdapterView.INVALID_POSITION;
			if (mDslv.isDragging()) {
				mDslv.stopDrag(true);
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			mPendingPos = AdapterView.INVALID_POSITION;
			if (mDslv.isDragging()) {
				mDslv.stopDrag(false);
				return true;
			}
			return false;
		}
		return mDslv.isDragging();
	}

	/**
	 * The list position of the row whose drag handle is under the touch, or INVALID_POSITION.
	 */
	private int handlePosition(MotionEvent ev) {
		int pos = mDslv.pointToPosition((int) ev.getX(), (int) ev.getY());
		if (pos == AdapterView.INVALID_POSITION) {
			return pos;
		}
		View row = mDslv.getChildAt(pos - mDslv.getFirstVisiblePosition());
		if (row == null) {
			return AdapterView.INVALID_POSITION;
		}
		if (mDragHandleId == 0) {
			return pos;
		}
		View handle = row.findViewById(mDragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return AdapterView.INVALID_POSITION;
		}
		int[] loc = new int[2];
		handle.getLocationOnScreen(loc);
		float rx = ev.getRawX();
		float ry = ev.getRawY();
		if (rx >= loc[0] && rx < loc[0] + handle.getWidth() && ry >= loc[1] && ry < loc[1] + handle.getHeight()) {
			return pos;
		}
		return AdapterView.INVALID_POSITION;
	}

	/**
	 * A half-transparent picture of the row, on a light grey background.
	 */
	@Override
	public View onCreateFloatView(int position) {
		View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
		if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		BitmapDrawable drawable = new BitmapDrawable(mDslv.getResources(), bitmap);
		drawable.setAlpha(200);
		ImageView iv = new ImageView(mDslv.getContext());
		iv.setBackgroundColor(0x33999999);
		iv.setImageDrawable(drawable);
		return iv;
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		if (floatView instanceof ImageView) {
			Drawable d = ((ImageView) floatView).getDrawable();
			((ImageView) floatView).setImageDrawable(null);
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
				((BitmapDrawable) d).getBitmap().recycle();
			}
		}
	}
}
