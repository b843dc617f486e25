/*
 * Shows a grid of report images still under review. leadData flattens the picsInfo lists of all
 * progress beans into one list shared by the adapter and the click listener. Tapping a cell opens
 * YizhenImagePagerActivity with that picture. Cell sizing uses width2, which initView derives from
 * the screen width.
 */
package com.galrevo.yizhen.fragment.casehistory;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.adapter.myAdapter.ImageRepAdapter;
import com.galrevo.yizhen.model.PicsInfoBean;
import com.galrevo.yizhen.model.YizhenRepProgressBean;
import com.galrevo.yizhen.myltr.YizhenImagePagerActivity;
import com.galrevo.yizhen.myltr.YizhenReportSetActivity;
import com.galrevo.yizhen.tools.MyBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class YizhenRegOngoingFragment extends MyBaseFragment {

	private YizhenReportSetActivity activity;
	private List<PicsInfoBean> picsInfo = new ArrayList<PicsInfoBean>();
	/**
	 * Screen width divided by √3, so a 1080-pixel screen gives about 623.5. It is passed to
	 * ImageRepAdapter unchanged.
	 */
	private double width2;
	public GridView gv;
	private ImageView iv;
	private ImageRepAdapter adapter;
	
	@Override
	public View initView(LayoutInflater inflater) {
		activity = (YizhenReportSetActivity)getActivity();
		WindowManager wm = activity.getWindowManager(); 
        int width = wm.getDefaultDisplay().getWidth();  
        width2 = width / Math.sqrt(3);
		View view = View.inflate(activity, R.layout.fragment_ltrgrid, null);
		gv = (GridView)view.findViewById(R.id.gview);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		iv = (ImageView)view.findViewById(R.id.iv);
		gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		return view;
	}
	
	@Override
	public void initData() {
	}
	/**
	 * 审核中
	 */
	public void leadData(List<YizhenRepProgressBean> list) {
		// The same list object is cleared and refilled, so the adapter and the click listener both
		// index it, and a grid position equals an index in picsInfo.
		picsInfo.clear();
		gv.setVisibility(View.VISIBLE);
		iv.setVisibility(View.GONE);
		for (YizhenRepProgressBean data : list) {
			// For example, beans holding 3 and 2 pictures give 5 cells, in bean order.
			picsInfo.addAll(data.picsInfo);
		}
		adapter = new ImageRepAdapter(activity, picsInfo, width2);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Each tap builds a new Intent into this listener field.
			Intent intent;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PicsInfoBean picsInfoBean = picsInfo.get(position);
					intent = new Intent(activity, YizhenImagePagerActivity.class);
					intent.putExtra("pic", picsInfoBean.pic);
					activity.startActivity(intent);
			}
		});
		// The empty check counts beans, not pictures. Beans that all have no pictures give an
		// empty grid with the picture still hidden.
		if (list.size()==0) {
			iv.setVisibility(View.VISIBLE);
		}
	}

}
