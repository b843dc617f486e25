/*
 * Flattens a map from time label to report list into ListView rows. Each non-empty group gives a
 * header row with its label, followed by a grid row holding every picture of that group's reports.
 * A row's group is position / 2 and its kind is position % 2, so times and groups must stay the
 * same length. Each grid row gets a new ImageRepAdapter and a new click listener on every getView
 * call.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.model.PicsInfoBean;
import com.galrevo.yizhen.model.YizhenRepSuccessBean;
import com.galrevo.yizhen.myltr.YizhenRepSucPicDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 识别成功的化验单：每组（同一时间）两行，偶数行是时间，奇数行是这组图片的三列网格。
 * 点图片打开该报告的详情（YizhenRepSucPicDetailActivity）。
 */
public class YizhenRepSucAdapter extends BaseAdapter {

	private static final int COLUMNS = 3;

	private Context mContext;
	/**
	 * times and groups are parallel lists: index i of one belongs with index i of the other.
	 */
	private List<String> times = new ArrayList<String>();
	private List<List<YizhenRepSuccessBean>> groups = new ArrayList<List<YizhenRepSuccessBean>>();
	/**
	 * The screen width in pixels is read once here and later split into three columns for the
	 * image cells.
	 */
	private int width;

	public YizhenRepSucAdapter(Context context, Map<String, List<YizhenRepSuccessBean>> mapSuccess) {
		this.mContext = context;
		if (context instanceof Activity) {
			width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		} else {
			width = context.getResources().getDisplayMetrics().widthPixels;
		}
		if (mapSuccess != null) {
			// 按 Map 的顺序（YizhenReportSetActivity 用 LinkedHashMap 保持服务器给的顺序）
			for (Map.Entry<String, List<YizhenRepSuccessBean>> entry : mapSuccess.entrySet()) {
				// Groups with a null or empty list are dropped completely, so no header appears
				// without a grid under it.
				if (entry.getValue() == null || entry.getValue().size() == 0) {
					continue;
				}
				times.add(entry.getKey());
				groups.add(entry.getValue());
			}
		}
	}

	@Override
	public int getCount() {
		// Each group takes two rows. For example, three groups give six rows, and position 5 is
		// the grid row of group 2.
		return groups.size() * 2;
	}

	@Override
	public int getViewTypeCount() {
		// With two view types, the ListView recycles header views only into header rows and grid
		// views only into grid rows. getGridView's cast to GridView depends on this.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position % 2;
	}

	@Override
	public Object getItem(int position) {
		return position % 2 == 0 ? times.get(position / 2) : groups.get(position / 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemViewType(position) == 0 ? getHeadView(convertView, position)
				: getGridView(convertView, position);
	}

	private View getHeadView(View convertView, int position) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_yizhen_rep_head, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		tv.setText(times.get(position / 2));
		return convertView;
	}

	private View getGridView(View convertView, int position) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.ltr_listview_item2, null);
		}
		GridView gv = (GridView) convertView.findViewById(R.id.gview);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setNumColumns(COLUMNS);
		// On a 1080-pixel-wide screen each column is 360.0. ImageRepAdapter may shrink the cell to
		// the grid's real column width.
		double columnWidth = (double) width / COLUMNS;

		// 图片和它所属的报告一一对应，点第几张就打开那张所在的报告
		final List<PicsInfoBean> pics = new ArrayList<PicsInfoBean>();
		final List<YizhenRepSuccessBean> owners = new ArrayList<YizhenRepSuccessBean>();
		// Example: report A with two pictures and report B with one give pics [a1, a2, b1] and
		// owners [A, A, B]. Reports whose picsInfo is null add no cells.
		for (YizhenRepSuccessBean bean : groups.get(position / 2)) {
			if (bean.picsInfo == null) {
				continue;
			}
			for (PicsInfoBean pic : bean.picsInfo) {
				pics.add(pic);
				owners.add(bean);
			}
		}
		gv.setAdapter(new ImageRepAdapter(mContext, pics, columnWidth));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Tapping index 2 in that example opens report B with b1's picture name. The id,
				// times and hospital name also come from B.
				YizhenRepSuccessBean bean = owners.get(index);
				Intent intent = new Intent(mContext, YizhenRepSucPicDetailActivity.class);
				intent.putExtra("id", bean.id);
				intent.putExtra("createtime", bean.createtime);
				intent.putExtra("testtime", bean.testtime);
				intent.putExtra("hosname", bean.hosname);
				intent.putExtra("pic", pics.get(index).pic);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
