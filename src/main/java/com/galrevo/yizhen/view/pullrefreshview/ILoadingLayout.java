/*
 * Contract for a header or footer loading indicator: callers report pull progress through onPull
 * and move it between the State values below.
 */
package com.galrevo.yizhen.view.pullrefreshview;

public interface ILoadingLayout {
  public static enum State {
    NONE, INVISIBLE,
	/**
     * 下拉恢复到不可见状态
     */
    RESET,
    /**
     * 下拉可刷新状态
     */
    PULL_TO_REFRESH,
    /**
     * 松开可刷新状态
     */
    RELEASE_TO_REFRESH,
    /**
     * 正在刷新中状态
     */
    REFRESHING,
    /**
     * 过时，正在加载中状态
     */
    @Deprecated
    LOADING,
    /**
     * 没有更多数据状态
     */
    NO_MORE_DATA
  }
  State getState();
  int getContentSize();
  void onPull(float scale);
  void setState(State state);
}
