/*
 * Contract for a pull-to-refresh loading view that reports its size, holds a State and reacts to
 * pull progress.
 */
package com.galrevo.yizhen.PullToRefresh;

public interface ILoadingLayout {

	public static enum State {

		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated LOADING, NO_MORE_DATA;

	}

	public int getContentSize();

	public void setState(State state);

	public State getState();

	public void onPull(float scale);

}
