/*
 * Stacks a header loading layout, the refreshable view (in a wrapper) and a footer loading layout,
 * with the header placed above the top edge and the footer below the bottom edge. Scrolling the
 * whole container uncovers them: a negative scrollY reveals the header and a positive one the
 * footer. onInterceptTouchEvent claims a vertical gesture once the child is at the matching edge,
 * and onTouchEvent then moves the scroll by the finger distance divided by 2.5 while updating
 * mPullDownState or mPullUpState. On release past the layout's height, startRefreshing or
 * startLoading parks the layout fully shown and notifies the listener; the matching complete
 * method resets it and scrolls back. Subclasses supply the view and the edge checks; in
 * scroll-load mode the container's own pull-up is off and subclasses use setPullUpState and
 * notifyPullUp instead.
 */
package com.galrevo.yizhen.view.pullrefreshview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.galrevo.yizhen.view.pullrefreshview.ILoadingLayout.State;

/**
 * 下拉刷新、上拉加载的容器：上面是头部加载布局，中间是可刷新的 View(T)，下面是底部加载布局。
 * 头部放在容器顶边之上、底部放在底边之下，拉动时滚动整个容器把它们露出来。
 * 在列表顶部下拉超过头部高度后松手调用 onPullDownToRefresh；在底部上拉超过底部高度后松手
 * 调用 onPullUpToRefresh。刷新完成后调用 onPullDownRefreshComplete / onPullUpRefreshComplete 复位。
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * 刷新的回调
	 */
	public interface OnRefreshListener<V extends View> {
		/**
		 * 下拉松手后刷新
		 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/**
		 * 上拉松手(或滚到最后一行)后加载更多
		 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 手指移动距离与布局移动距离之比，拉起来有阻尼感 */
	private static final float OFFSET_RADIO = 2.5f;
	/** 回弹动画时长 */
	private static final int SCROLL_DURATION = 150;
	/** 每帧间隔 */
	private static final int FRAME_DELAY = 16;

	private OnRefreshListener<T> mRefreshListener;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * The refreshable view is nested in a plain FrameLayout, so onLayout positions the wrapper and
	 * the view simply fills it.
	 */
	private FrameLayout mRefreshableViewWrapper;
	private T mRefreshableView;

	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mInterceptEventEnable = true;
	/**
	 * Once a move is claimed, later events are intercepted without re-checking until UP or CANCEL
	 * clears this.
	 */
	private boolean mIsHandledTouchEvent = false;

	/**
	 * Heights are captured in onLayout and stay 0 before the first layout, which getHeaderSize and
	 * getFooterSize handle with fallbacks.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;
	private int mTouchSlop;
	/**
	 * -1 means no reference point; it is reset on UP and CANCEL.
	 */
	private float mLastMotionY = -1;

	/**
	 * REFRESHING marks a side as busy for both header and footer, and RELEASE_TO_REFRESH means the
	 * pull has gone past the layout height.
	 */
	private State mPullDownState = State.NONE;
	private State mPullUpState = State.NONE;

	private SmoothScrollRunnable mSmoothScrollRunnable;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = createHeaderLoadingLayout(context, attrs);
		mFooterLayout = createFooterLoadingLayout(context, attrs);
		// Runs from the constructor, so a subclass's createRefreshableView executes before that
		// subclass's own field initializers.
		mRefreshableView = createRefreshableView(context, attrs);
		if (mRefreshableView == null) {
			throw new NullPointerException("Refreshable view can not be null.");
		}
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mHeaderLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mRefreshableViewWrapper, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mFooterLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 创建可以刷新的 View
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新的 View 是否滚到了顶部，此时可以下拉
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 可刷新的 View 是否滚到了底部，此时可以上拉
	 */
	protected abstract boolean isReadyForPullUp();

	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		return new LoadingLayout(context, true);
	}

	protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
		return new LoadingLayout(context, false);
	}

	/**
	 * 头部放在顶边之上，中间的 View 占满容器，底部放在底边之下。
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Example: with a header measured at 120 and the container 1000 tall, the header sits at
		// -120..0, the wrapper at 0..1000 and the footer from 1000 down; scrolling to -120 shows
		// the whole header.
		int width = right - left;
		int height = bottom - top;
		int headerHeight = mHeaderLayout.getMeasuredHeight();
		int footerHeight = mFooterLayout.getMeasuredHeight();
		mHeaderLayout.layout(0, -headerHeight, width, 0);
		mRefreshableViewWrapper.layout(0, 0, width, height);
		mFooterLayout.layout(0, height, width, height + footerHeight);
		mHeaderHeight = headerHeight;
		mFooterHeight = footerHeight;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mInterceptEventEnable) {
			return false;
		}
		if (!isPullLoadEnabled() && !isPullRefreshEnabled()) {
			return false;
		}
		int action = event.getActionMasked();
		// UP and CANCEL are never intercepted, so the child still receives the end of its gesture.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsHandledTouchEvent = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			float absDiff = Math.abs(deltaY);
			// 移动超过 touchSlop，或者正在刷新/加载时，才考虑拦截
			if (absDiff > mTouchSlop || isPullRefreshing() || isPullLoading()) {
				mLastMotionY = event.getY();
				// The header is checked first, so a short list that is at both its top and its
				// bottom is handled as a pull-down.
				if (isPullRefreshEnabled() && isReadyForPullDown()) {
					// 头部已经露出，或者向下拉
					mIsHandledTouchEvent = (getScrollYValue() < 0 || deltaY > 0.5f);
				} else if (canPullUp() && isReadyForPullUp()) {
					// 底部已经露出，或者向上拉
					mIsHandledTouchEvent = (getScrollYValue() > 0 || deltaY < -0.5f);
				}
			}
			break;
		default:
			break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			// Returns true on DOWN only when some pull is possible; otherwise later moves are not
			// delivered here.
			handled = isPullRefreshEnabled() || canPullUp();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no recorded start takes the current y, so the first delta is 0 rather
			// than a jump measured from -1.
			if (mLastMotionY < 0) {
				mLastMotionY = event.getY();
			}
			float deltaY = event.getY() - mLastMotionY;
			mLastMotionY = event.getY();
			int scrollY = getScrollYValue();
			// Example: at scrollY 0 with the child at its top, a 25px move down gives a delta of
			// 10 and scrolls to -10.
			if (isPullRefreshEnabled() && (scrollY < 0
					|| (scrollY == 0 && deltaY > 0 && isReadyForPullDown()))) {
				pullHeaderLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else if (canPullUp() && (scrollY > 0
					|| (scrollY == 0 && deltaY < 0 && isReadyForPullUp()))) {
				pullFooterLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else {
				mIsHandledTouchEvent = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mLastMotionY = -1;
			mIsHandledTouchEvent = false;
			int upScrollY = getScrollYValue();
			// Only the exposed side is looked at; with scrollY 0 a release does nothing.
			if (upScrollY < 0) {
				// 松手时头部完全露出则刷新
				if (isPullRefreshEnabled() && mPullDownState == State.RELEASE_TO_REFRESH) {
					startRefreshing();
					handled = true;
				}
				// After startRefreshing the state is REFRESHING, so this keeps the state and
				// scrolls to the header height, replacing the animation started there; a short
				// pull resets the state and scrolls to 0.
				resetHeaderLayout();
			} else if (upScrollY > 0) {
				if (canPullUp() && mPullUpState == State.RELEASE_TO_REFRESH) {
					startLoading();
					handled = true;
				}
				resetFooterLayout();
			}
			break;
		default:
			break;
		}
		return handled;
	}

	/** 容器自己的上拉：开启了上拉加载，且没有改用滚动到底自动加载 */
	private boolean canPullUp() {
		return isPullLoadEnabled() && !isScrollLoadEnabled();
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * 滚动到底部时自动加载更多
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isPullRefreshEnabled() {
		return mPullRefreshEnabled && (mHeaderLayout != null);
	}

	public boolean isPullLoadEnabled() {
		return mPullLoadEnabled && (mFooterLayout != null);
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * 下拉刷新结束：头部复位并收回。头部若被设为"没有更多了"，收回时仍显示它。
	 */
	public void onPullDownRefreshComplete() {
		// Does nothing unless a refresh is running, so extra calls are harmless.
		if (isPullRefreshing()) {
			mPullDownState = State.RESET;
			onStateChanged(mHeaderLayout, State.RESET);
			resetHeaderLayout();
		}
	}

	/**
	 * 上拉加载结束：底部复位并收回。底部若被设为"没有更多了"，收回时仍显示它。
	 */
	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			mPullUpState = State.RESET;
			onStateChanged(mFooterLayout, State.RESET);
			resetFooterLayout();
		}
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public ILoadingLayout getHeaderLoadingLayout() {
		return mHeaderLayout;
	}

	public ILoadingLayout getFooterLoadingLayout() {
		return mFooterLayout;
	}

	/**
	 * 头部的"最后更新"时间
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		if (mHeaderLayout != null) {
			mHeaderLayout.setLastUpdatedLabel(label);
		}
	}

	protected boolean isPullRefreshing() {
		return mPullDownState == State.REFRESHING;
	}

	protected boolean isPullLoading() {
		// The footer also uses REFRESHING as its busy state; LoadingLayout shows the same loading
		// text for REFRESHING and LOADING.
		return mPullUpState == State.REFRESHING;
	}

	protected boolean hasMoreData(ILoadingLayout layout) {
		return layout.getState() != State.NO_MORE_DATA;
	}

	/**
	 * 开始刷新：头部停在完全露出的位置，并通知监听者。
	 */
	protected void startRefreshing() {
		// Stops a second release during a refresh from notifying the listener again.
		if (isPullRefreshing()) {
			return;
		}
		mPullDownState = State.REFRESHING;
		onStateChanged(mHeaderLayout, State.REFRESHING);
		// The listener is called right away rather than after the animation finishes.
		smoothScrollTo(-getHeaderSize());
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * 开始加载更多：底部停在完全露出的位置，并通知监听者。
	 */
	protected void startLoading() {
		if (isPullLoading()) {
			return;
		}
		mPullUpState = State.REFRESHING;
		onStateChanged(mFooterLayout, State.REFRESHING);
		smoothScrollTo(getFooterSize());
		notifyPullUp();
	}

	/** 记下开始加载，供子类自己的加载方式(滚动到底)使用 */
	protected void setPullUpState(State state) {
		// Setting REFRESHING here makes isPullLoading true, so onPullUpRefreshComplete will later
		// reset the footer.
		mPullUpState = state;
	}

	protected void notifyPullUp() {
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	/**
	 * 把状态交给加载布局；复位时保留"没有更多了"的提示。
	 */
	protected void onStateChanged(ILoadingLayout layout, State state) {
		if (layout == null) {
			return;
		}
		// Only RESET is blocked while NO_MORE_DATA is shown; any other state replaces it.
		if (state == State.RESET && layout.getState() == State.NO_MORE_DATA) {
			return;
		}
		layout.setState(state);
	}

	private void pullHeaderLayout(float delta) {
		int oldScrollY = getScrollYValue();
		// Pushing back up stops at 0 instead of crossing into the footer, e.g. scrollY -4 with
		// delta -6 would reach 2, so it snaps to 0.
		if (delta < 0 && (oldScrollY - delta) >= 0) {
			// 推回到顶，头部完全收起
			setScrollTo(0);
			return;
		}
		// The cast truncates toward zero, e.g. a 2px finger move gives delta 0.8 and the scroll
		// does not change.
		setScrollTo(oldScrollY - (int) delta);
		int size = getHeaderSize();
		int distance = Math.abs(getScrollYValue());
		mHeaderLayout.onPull(distance / (float) size);
		// While refreshing only the position follows the finger; the state stays REFRESHING.
		if (isPullRefreshEnabled() && !isPullRefreshing()) {
			// The comparison is strict: with a header height of 120, a distance of 120 is still
			// PULL_TO_REFRESH and 121 is RELEASE_TO_REFRESH.
			mPullDownState = distance > size ? State.RELEASE_TO_REFRESH
					: State.PULL_TO_REFRESH;
			mHeaderLayout.setState(mPullDownState);
		}
	}

	private void pullFooterLayout(float delta) {
		int oldScrollY = getScrollYValue();
		// Mirrors pullHeaderLayout: pulling back down stops at 0 instead of crossing into the
		// header.
		if (delta > 0 && (oldScrollY - delta) <= 0) {
			setScrollTo(0);
			return;
		}
		setScrollTo(oldScrollY - (int) delta);
		int size = getFooterSize();
		int distance = Math.abs(getScrollYValue());
		mFooterLayout.onPull(distance / (float) size);
		if (canPullUp() && !isPullLoading()) {
			mPullUpState = distance > size ? State.RELEASE_TO_REFRESH
					: State.PULL_TO_REFRESH;
			mFooterLayout.setState(mPullUpState);
		}
	}

	/**
	 * 收回头部：正在刷新时停在头部高度处，否则收起
	 */
	protected void resetHeaderLayout() {
		// State is reset only when idle and not already RESET, so the layout is not sent a
		// repeated RESET.
		if (!isPullRefreshing() && mPullDownState != State.RESET) {
			mPullDownState = State.RESET;
			onStateChanged(mHeaderLayout, State.RESET);
		}
		smoothScrollTo(isPullRefreshing() ? -getHeaderSize() : 0);
	}

	protected void resetFooterLayout() {
		if (!isPullLoading() && mPullUpState != State.RESET) {
			mPullUpState = State.RESET;
			onStateChanged(mFooterLayout, State.RESET);
		}
		smoothScrollTo(isPullLoading() ? getFooterSize() : 0);
	}

	private int getHeaderSize() {
		// Falls back from the laid-out height to the layout's content size and then to 48dp, so
		// the threshold is never 0.
		int size = mHeaderHeight > 0 ? mHeaderHeight : mHeaderLayout.getContentSize();
		return size > 0 ? size : minSize();
	}

	private int getFooterSize() {
		int size = mFooterHeight > 0 ? mFooterHeight : mFooterLayout.getContentSize();
		return size > 0 ? size : minSize();
	}

	/** 还没量出尺寸时的刷新阈值：48dp */
	private int minSize() {
		// Example: at density 3 this is 144 + 0.5, truncated to 144.
		return (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
	}

	private int getScrollYValue() {
		return getScrollY();
	}

	private void setScrollTo(int y) {
		scrollTo(0, y);
	}

	private void smoothScrollTo(int newScrollValue) {
		// The running animation is stopped first so that two runnables never scroll at the same
		// time.
		if (mSmoothScrollRunnable != null) {
			mSmoothScrollRunnable.stop();
		}
		int oldScrollValue = getScrollYValue();
		// When the scroll is already at the target nothing is posted, and the field keeps the
		// stopped runnable.
		if (oldScrollValue != newScrollValue) {
			mSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue);
			post(mSmoothScrollRunnable);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Jumps to the last animation's target so the container is not left part way through a
		// scroll.
		if (mSmoothScrollRunnable != null) {
			mSmoothScrollRunnable.stop();
			setScrollTo(mSmoothScrollRunnable.mScrollToY);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * 逐帧把容器滚动到目标位置
	 */
	final class SmoothScrollRunnable implements Runnable {
		private final Interpolator mInterpolator = new DecelerateInterpolator();
		private final int mScrollFromY;
		private final int mScrollToY;
		private boolean mContinueRunning = true;
		/**
		 * The clock starts on the first frame, so any delay before that first run is not counted
		 * against the duration.
		 */
		private long mStartTime = -1;

		public SmoothScrollRunnable(int fromY, int toY) {
			mScrollFromY = fromY;
			mScrollToY = toY;
		}

		@Override
		public void run() {
			if (!mContinueRunning) {
				return;
			}
			if (mStartTime == -1) {
				mStartTime = SystemClock.uptimeMillis();
			}
			long elapsed = SystemClock.uptimeMillis() - mStartTime;
			// Example from -120 to 0: after 75ms fraction is 0.5, the decelerate curve gives 0.75,
			// and the scroll is -120 + 90 = -30.
			float fraction = Math.min(1f, elapsed / (float) SCROLL_DURATION);
			float value = mInterpolator.getInterpolation(fraction);
			int currentY = mScrollFromY
					- Math.round((mScrollFromY - mScrollToY) * value);
			setScrollTo(currentY);
			if (fraction < 1f && currentY != mScrollToY) {
				postDelayed(this, FRAME_DELAY);
			} else {
				// The last frame writes the exact target so rounding cannot leave it a pixel off.
				setScrollTo(mScrollToY);
				mContinueRunning = false;
			}
		}

		public void stop() {
			mContinueRunning = false;
			// The flag also stops a run that has already been taken off the queue, which
			// removeCallbacks cannot reach.
			removeCallbacks(this);
		}
	}
}
