/*
 * Small working replacement for the pull-to-refresh part of the com.xfb.user.custom.view.pulltofresh
 * library (not served by any registry). A frame that holds one scrollable view between a header
 * ("下拉刷新") and a footer ("上拉加载更多") that sit just outside its bounds. Pulling down at the
 * top or up at the bottom scrolls the frame so the indicator comes into view; releasing it past the
 * indicator's height calls the listener's onPullDownToRefresh / onPullUpToRefresh and keeps the
 * indicator shown until onRefreshComplete().
 */
package com.xfb.user.custom.view.pulltofresh.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * Which ends of the list may be pulled.
	 */
	public static enum Mode {
		DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

		boolean canPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}

	/**
	 * Told when a pull at either end has been released past the indicator.
	 */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;
	private static final int INDICATOR_HEIGHT_DP = 60;

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULLING_DOWN = 1;
	private static final int STATE_PULLING_UP = 2;
	private static final int STATE_REFRESHING_DOWN = 3;
	private static final int STATE_REFRESHING_UP = 4;

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener2<T> mOnRefreshListener;
	private int mState = STATE_IDLE;
	private int mIndicatorHeight;
	private int mTouchSlop;
	private float mStartY;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				INDICATOR_HEIGHT_DP, context.getResources().getDisplayMetrics());

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mHeaderView = createIndicator(context);
		addView(mHeaderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mIndicatorHeight, Gravity.TOP));
		// Laid out at the top, then moved just above it: only a pull down scrolls it into view.
		mHeaderView.setTranslationY(-mIndicatorHeight);

		mFooterView = createIndicator(context);
		addView(mFooterView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mIndicatorHeight, Gravity.BOTTOM));
		mFooterView.setTranslationY(mIndicatorHeight);

		showIdleTexts();
	}

	private TextView createIndicator(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return tv;
	}

	/**
	 * Builds the view that is pulled (the list).
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the view shows its first row at the top, so a pull down may start.
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * True when the view shows its last row at the bottom, so a pull up may start.
	 */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		if (mode == null) {
			mode = Mode.DISABLED;
		}
		mMode = mode;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mState == STATE_REFRESHING_DOWN || mState == STATE_REFRESHING_UP;
	}

	/**
	 * Ends a refresh (or a pull): the indicators are hidden again. Safe to call at any time and from
	 * any thread.
	 */
	public final void onRefreshComplete() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				@Override
				public void run() {
					onRefreshComplete();
				}
			});
			return;
		}
		mState = STATE_IDLE;
		scrollTo(0, 0);
		showIdleTexts();
	}

	private void showIdleTexts() {
		mHeaderView.setText("下拉刷新");
		mFooterView.setText("上拉加载更多");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mState = STATE_IDLE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_IDLE && startPullIfReady(ev.getY())) {
				return true;
			}
			break;
		default:
			break;
		}
		return mState == STATE_PULLING_DOWN || mState == STATE_PULLING_UP;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || isRefreshing()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing below took the touch (an empty list): follow the gesture from here.
			mStartY = ev.getY();
			mState = STATE_IDLE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_IDLE) {
				startPullIfReady(ev.getY());
				return true;
			}
			pullTo(ev.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState == STATE_PULLING_DOWN || mState == STATE_PULLING_UP) {
				boolean far = Math.abs(getScrollY()) >= mIndicatorHeight;
				if (far && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefreshing(mState == STATE_PULLING_DOWN);
				} else {
					onRefreshComplete();
				}
			}
			return true;
		default:
			return true;
		}
	}

	private boolean startPullIfReady(float y) {
		float dy = y - mStartY;
		if (Math.abs(dy) <= mTouchSlop) {
			return false;
		}
		if (dy > 0 && mMode.canPullDown() && isReadyForPullDown()) {
			mState = STATE_PULLING_DOWN;
		} else if (dy < 0 && mMode.canPullUp() && isReadyForPullUp()) {
			mState = STATE_PULLING_UP;
		} else {
			return false;
		}
		// Measure the pull from where it started, not from the first touch.
		mStartY = y;
		return true;
	}

	private void pullTo(float y) {
		float dy = y - mStartY;
		int max = Math.max(getHeight() / 2, mIndicatorHeight);
		if (mState == STATE_PULLING_DOWN) {
			int d = (int) Math.min(Math.max(0, dy / FRICTION), max);
			scrollTo(0, -d);
			mHeaderView.setText(d >= mIndicatorHeight ? "松开刷新" : "下拉刷新");
		} else if (mState == STATE_PULLING_UP) {
			int d = (int) Math.min(Math.max(0, -dy / FRICTION), max);
			scrollTo(0, d);
			mFooterView.setText(d >= mIndicatorHeight ? "松开加载" : "上拉加载更多");
		}
	}

	private void startRefreshing(boolean down) {
		if (down) {
			mState = STATE_REFRESHING_DOWN;
			scrollTo(0, -mIndicatorHeight);
			mHeaderView.setText("正在刷新…");
		} else {
			mState = STATE_REFRESHING_UP;
			scrollTo(0, mIndicatorHeight);
			mFooterView.setText("正在加载…");
		}
		if (mOnRefreshListener == null) {
			onRefreshComplete();
			return;
		}
		if (down) {
			mOnRefreshListener.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener.onPullUpToRefresh(this);
		}
	}
}
