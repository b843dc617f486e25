/*
 * Callback for scroll changes of a MyListView, passing the new and old horizontal and vertical
 * offsets.
 */
package com.galrevo.yizhen.util;

public interface ListViewListener {
	public void onScrollChanged(MyListView mylistview,int l, int t, int oldl, int oldt);
}
