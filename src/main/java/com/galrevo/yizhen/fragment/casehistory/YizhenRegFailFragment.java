/*
 * Lists report images that failed review. leadData fills it from a map handed in by the host
 * YizhenReportSetActivity, and initView casts the activity to that type. initData loads nothing,
 * so data arrives only through leadData. Each call builds a new adapter, and an empty map brings
 * up the no_hyd2 picture.
 */
package com.galrevo.yizhen.fragment.casehistory;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.adapter.myAdapter.YizhenRepFailedAdapter;
import com.galrevo.yizhen.model.YizhenRepFailedBean;
import com.galrevo.yizhen.myltr.YizhenReportSetActivity;
import com.galrevo.yizhen.tools.MyBaseFragment;

import java.util.List;
import java.util.Map;

public class YizhenRegFailFragment extends MyBaseFragment {
	
	private YizhenReportSetActivity activity;
	private ListView lv;
	private YizhenRepFailedAdapter mAdapter;
	private ImageView iv;
	@Override
	public View initView(LayoutInflater inflater) {
		activity = (YizhenReportSetActivity)getActivity();
		View view = View.inflate(activity, R.layout.fragment_ltrlist2, null);
		lv = (ListView)view.findViewById(R.id.lv);
		iv = (ImageView)view.findViewById(R.id.iv);
		iv.setImageResource(R.drawable.no_hyd2);
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		return view;
	}
	
	@Override
	public void initData() {
	}
	/**
	 * 图片审核失败
	 */
	public void leadData(Map<String, List<YizhenRepFailedBean>> map) {
		// The list is shown and the picture hidden first, then the picture returns for an empty
		// map. size counts keys, so a map with one key mapped to an empty list still hides the
		// picture.
		lv.setVisibility(View.VISIBLE);
		iv.setVisibility(View.GONE);
		mAdapter = new YizhenRepFailedAdapter(activity, map);
		lv.setAdapter(mAdapter);
		if (map.size()==0) {
			iv.setVisibility(View.VISIBLE);
		}
	}
}
