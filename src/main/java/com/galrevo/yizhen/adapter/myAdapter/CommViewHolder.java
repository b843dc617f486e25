/*
 * Generic row holder for list adapters. getInstance inflates a layout once per row and stores
 * itself as the view's tag, and getViewById remembers child lookups by id. Adapters must return
 * getRootView() as the row so the tag is found again when the view is recycled.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class CommViewHolder {
	/**
	 * 保存对应的布局
	 */
	private final View mConvertView;

	/**
	 * 保存当前布局的View
	 */
	private final SparseArray<View> cache;

	private CommViewHolder(View convertView) {
		mConvertView = convertView;
		cache = new SparseArray<View>();
	}

	public static CommViewHolder getInstance(int layoutId, View convertView,
			ViewGroup parent) {
		CommViewHolder holder = null;
		if (convertView == null) {
			View view = View.inflate(parent.getContext(), layoutId, null);
			holder = new CommViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (CommViewHolder) convertView.getTag();
		}
		return holder;
	}

	/**
	 * 对找到的View 做一个小小的记忆处理
	 */
	public View getViewById(int viewId) {
		View childView = cache.get(viewId);
		// A null lookup is stored too, but get returns null again, so an id that is not found is
		// searched again on each call.
		if (childView == null) {
			childView = mConvertView.findViewById(viewId);
			cache.put(viewId, childView);
		}
		return childView;
	}

	/**
	 * 对外提供得到父View
	 */
	public View getRootView() {
		return mConvertView;
	}
}
