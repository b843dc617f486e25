/*
 * Wraps a ListView for pull-to-refresh. Pull-down and pull-up readiness are judged from the
 * adapter and the edges of the first or last child. While scroll loading is on, a LoadingLayout
 * footer sits at the list's end, and a scroll that stops or flings at the end calls startLoading.
 * startLoading marks the pull-up state and the footer as refreshing, then notifies the pull-up
 * listener, and onPullUpRefreshComplete puts both back to RESET. While scroll loading is off,
 * footer, loading and completion all fall back to the base class.
 */
package com.galrevo.yizhen.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;

import com.galrevo.yizhen.view.pullrefreshview.ILoadingLayout.State;

/**
 * 可以下拉刷新、上拉加载的 ListView。开启滚动加载(setScrollLoadEnabled(true))后，
 * 列表末尾加一个加载布局，滚到最后一行时自动加载更多。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	/** 滚动加载时挂在列表末尾的加载布局 */
	private LoadingLayout mLoadMoreFooterLayout;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// 不把 attrs 交给内部的 ListView，免得它拿到和外层一样的 id
		ListView listView = new ListView(context);
		// The list reports its scroll state to this object. That is what lets onScrollStateChanged
		// start scroll loading, so setting another scroll listener on the list replaces this one.
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		// The base setter and the footer changes run only when the flag really changes.
		if (isScrollLoadEnabled() == scrollLoadEnabled) {
			return;
		}
		super.setScrollLoadEnabled(scrollLoadEnabled);
		ListView listView = getRefreshableView();
		if (scrollLoadEnabled) {
			// The footer is created once and then reused each time scroll loading is switched back
			// on.
			if (mLoadMoreFooterLayout == null) {
				mLoadMoreFooterLayout = new LoadingLayout(getContext(), false);
				mLoadMoreFooterLayout.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
			}
			if (mLoadMoreFooterLayout.getParent() == null) {
				// The footer is added with no data and as not selectable. Once it is added,
				// getAdapter returns a wrapper whose count includes the footer.
				listView.addFooterView(mLoadMoreFooterLayout, null, false);
			}
		} else if (mLoadMoreFooterLayout != null) {
			listView.removeFooterView(mLoadMoreFooterLayout);
		}
	}

	@Override
	public ILoadingLayout getFooterLoadingLayout() {
		if (isScrollLoadEnabled() && mLoadMoreFooterLayout != null) {
			return mLoadMoreFooterLayout;
		}
		return super.getFooterLoadingLayout();
	}

	@Override
	protected void startLoading() {
		if (!isScrollLoadEnabled()) {
			super.startLoading();
			return;
		}
		// Nothing happens while a pull-up load is already running.
		if (isPullLoading()) {
			return;
		}
		setPullUpState(State.REFRESHING);
		onStateChanged(mLoadMoreFooterLayout, State.REFRESHING);
		notifyPullUp();
	}

	@Override
	public void onPullUpRefreshComplete() {
		// With scroll loading on, only the footer is reset, and only if a load is running. The
		// base completion is never reached in this case.
		if (isScrollLoadEnabled() && mLoadMoreFooterLayout != null) {
			if (isPullLoading()) {
				setPullUpState(State.RESET);
				onStateChanged(mLoadMoreFooterLayout, State.RESET);
			}
			return;
		}
		super.onPullUpRefreshComplete();
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		// A list with no adapter or no items counts as at its top, so it can still be pulled.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (listView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = listView.getChildAt(0);
		// For example, with a top padding of 8, a first child at top 8 is ready, and one at -20
		// (partly scrolled off) is not.
		return first == null || first.getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// With the footer added, the count includes the footer, so the last position is the
		// footer's. For example, 19 rows plus the footer gives a count of 20 and a last position
		// of 19.
		int lastItemPosition = adapter.getCount() - 1;
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (lastVisiblePosition < lastItemPosition) {
			return false;
		}
		// For example, if the last visible position is 19 and the first is 12, the child index is
		// 7. The min keeps the index within the children actually laid out.
		int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();
		View last = listView.getChildAt(Math.min(childIndex, listView.getChildCount() - 1));
		// The last child must end within the bottom padding, which means it is fully shown.
		return last == null
				|| last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动加载：滚到最后一行停下(或甩到最后一行)时加载更多
		if (isScrollLoadEnabled() && mLoadMoreFooterLayout != null
				&& hasMoreData(mLoadMoreFooterLayout) && !isPullLoading()
				&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == OnScrollListener.SCROLL_STATE_FLING)
				&& isReadyForPullUp()) {
			// Loading starts only when more data is possible, none is running, and the list
			// stopped or is flinging with its last item fully shown.
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
