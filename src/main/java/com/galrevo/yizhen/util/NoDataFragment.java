/*
 * Base fragment that switches between a list and a no-data image. findView looks both up by id,
 * and setNoData and setHasData each show one and hide the other.
 */
package com.galrevo.yizhen.util;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrevo.yizhen.R;

/**
 * 当没有数据的fragment
 */
public class NoDataFragment extends Fragment{

	protected ListView listview;
	private ImageView noDataView;

	/** 找到列表和“没有数据”的图片，图片用 noDataRes */
	protected void findView(View rootView, int noDataRes) {
		listview = (ListView) rootView.findViewById(R.id.listview);
		noDataView = (ImageView) rootView.findViewById(R.id.iv_nodata);
		noDataView.setImageResource(noDataRes);
	}

	/**
	 * findView must run first; until it does, both fields are null and these calls throw
	 * NullPointerException.
	 */
	protected void setNoData() {
		noDataView.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
	}

	protected void setHasData() {
		noDataView.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
	}
}
