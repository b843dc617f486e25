/*
 * Passes each change in the list's scroll position to one optional listener set with
 * setListViewListener. It does this after ListView's own handling and gives the list itself along
 * with the new and old offsets.
 */
package com.galrevo.yizhen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 滚动时通知 {@link ListViewListener} 的 ListView
 */
public class MyListView extends ListView {

	private ListViewListener listViewListener;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListViewListener(ListViewListener listener) {
		this.listViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Without a listener, scrolling behaves as in a plain ListView.
		if (listViewListener != null) {
			listViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
