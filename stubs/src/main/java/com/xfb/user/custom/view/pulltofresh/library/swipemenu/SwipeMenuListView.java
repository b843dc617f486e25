/*
 * Small working replacement for the com.xfb.user.custom.view.pulltofresh library's
 * SwipeMenuListView (not served by any registry). A ListView whose rows, once a SwipeMenuCreator is
 * set, can be swiped left to show their menu; a tap on a menu button calls
 * OnMenuItemClickListener.onMenuItemClick(position, menu, index) and closes the row. Only one row is
 * open at a time; a touch anywhere else closes it.
 */
package com.xfb.user.custom.view.pulltofresh.library.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPING = 1;
	private static final int TOUCH_SCROLLING = 2;
	private static final int TOUCH_SWALLOWED = 3;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private ListAdapter mRawAdapter;
	private SwipeMenuLayout mTouchView;
	private SwipeMenuLayout mOpenView;
	private int mTouchState = TOUCH_NONE;
	private float mDownX;
	private float mDownY;
	private float mStartOffset;
	private final int mTouchSlop;

	public SwipeMenuListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
		if (mRawAdapter != null) {
			setAdapter(mRawAdapter);
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mRawAdapter = adapter;
		mOpenView = null;
		mTouchView = null;
		if (adapter != null && mMenuCreator != null) {
			super.setAdapter(new MenuAdapter(adapter));
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mMenuCreator == null) {
			return super.dispatchTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_NONE;
			mTouchView = rowAt(ev.getX(), ev.getY());
			if (mOpenView != null && (mOpenView != mTouchView
					|| !mOpenView.isInMenu(ev.getX() - mOpenView.getLeft()))) {
				// A touch outside the open menu only closes it.
				mOpenView.closeMenu();
				mOpenView = null;
				mTouchState = TOUCH_SWALLOWED;
				return true;
			}
			mStartOffset = mTouchView != null ? mTouchView.getOffset() : 0;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (mTouchState == TOUCH_SWALLOWED) {
				return true;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (mTouchState == TOUCH_NONE) {
				if (mTouchView != null && mTouchView.getMenuWidth() > 0
						&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mTouchState = TOUCH_SWIPING;
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
					// The list and the row forget the press, so no item click follows.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				} else if (Math.abs(dy) > mTouchSlop) {
					mTouchState = TOUCH_SCROLLING;
				}
			}
			if (mTouchState == TOUCH_SWIPING) {
				mTouchView.setOffset(mStartOffset - dx);
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			int state = mTouchState;
			mTouchState = TOUCH_NONE;
			if (state == TOUCH_SWALLOWED) {
				return true;
			}
			if (state == TOUCH_SWIPING) {
				if (action == MotionEvent.ACTION_UP
						&& mTouchView.getOffset() > mTouchView.getMenuWidth() / 2f) {
					mTouchView.openMenu();
					mOpenView = mTouchView;
				} else {
					mTouchView.closeMenu();
					if (mOpenView == mTouchView) {
						mOpenView = null;
					}
				}
				return true;
			}
			break;
		}
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private SwipeMenuLayout rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		return row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
	}

	/**
	 * Wraps the caller's adapter: each row view goes into a SwipeMenuLayout with the menu that the
	 * creator builds for it. Positions are those of the caller's adapter.
	 */
	private class MenuAdapter implements WrapperListAdapter, SwipeMenuLayout.OnMenuButtonClickListener {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				if (layout == mOpenView) {
					mOpenView = null;
				}
				layout.closeMenu();
				layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
			} else {
				View content = mAdapter.getView(position, null, parent);
				SwipeMenu menu = new SwipeMenu(getContext());
				menu.setViewType(mAdapter.getItemViewType(position));
				mMenuCreator.create(menu);
				layout = new SwipeMenuLayout(getContext(), content, menu, this);
			}
			layout.setPosition(position);
			return layout;
		}

		@Override
		public void onMenuButtonClick(SwipeMenuLayout layout, int index) {
			layout.closeMenu();
			if (mOpenView == layout) {
				mOpenView = null;
			}
			if (mOnMenuItemClickListener != null) {
				mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
			}
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
