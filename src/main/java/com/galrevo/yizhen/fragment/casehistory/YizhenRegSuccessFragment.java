/*
 * Lists reports whose upload succeeded. leadData receives a map from the host
 * YizhenReportSetActivity, and initView casts the activity to that type. It shows the map through
 * a new YizhenRepSucAdapter on each call, and the no_hyd picture when the map is empty. initData
 * loads nothing.
 */
package com.galrevo.yizhen.fragment.casehistory;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.adapter.myAdapter.YizhenRepSucAdapter;
import com.galrevo.yizhen.model.YizhenRepSuccessBean;
import com.galrevo.yizhen.myltr.YizhenReportSetActivity;
import com.galrevo.yizhen.tools.MyBaseFragment;

import java.util.List;
import java.util.Map;

/**
 * 上传成功
 *
 */
public class YizhenRegSuccessFragment extends MyBaseFragment {

	private YizhenReportSetActivity mContext;
	private Map<String, List<YizhenRepSuccessBean>> mapSuccess;
	private ListView lv;
	private YizhenRepSucAdapter mAdapter;
	private ImageView iv;
	
	@Override
	public View initView(LayoutInflater inflater) {
		mContext = (YizhenReportSetActivity)getActivity();
		final View view = View.inflate(mContext, R.layout.fragment_ltrlist2, null);
		lv = (ListView)view.findViewById(R.id.lv);
		iv = (ImageView)view.findViewById(R.id.iv);
		iv.setImageResource(R.drawable.no_hyd);
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		return view;
	}
	
	@Override
	public void initData() {
	}
	/**
	 * 上传成功
	 */
	public void leadData(Map<String, List<YizhenRepSuccessBean>> mapSuccess) {
		// The list is shown and the picture hidden first, then an empty map brings the picture
		// back. size counts keys, so a key mapped to an empty list still counts as content.
		lv.setVisibility(View.VISIBLE);
		iv.setVisibility(View.GONE);
		mAdapter = new YizhenRepSucAdapter(mContext,mapSuccess);
		lv.setAdapter(mAdapter);
		if (mapSuccess.size()==0) {
			iv.setVisibility(View.VISIBLE);
		}
	}
}
