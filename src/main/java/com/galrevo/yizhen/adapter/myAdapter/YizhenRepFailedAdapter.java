/*
 * Groups records under map keys and shows each group as two list rows: a header with the group's
 * time, then a grid of every picture in that group. The constructor copies the map's values into a
 * list in the map's own key order and reads the screen width used for grid column sizing. getView
 * clears a shared picture list, and the grid row then refills it from its group and hands it to an
 * ImageRepAdapter. Tapping a grid cell maps the cell back to the record that owns that picture and
 * opens a detail screen.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.model.PicsInfoBean;
import com.galrevo.yizhen.model.YizhenRepFailedBean;
import com.galrevo.yizhen.myltr.YizhenRepFailedPicDetailActivity;
import com.galrevo.yizhen.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YizhenRepFailedAdapter extends BaseAdapter {
	private Context mContext;
	private List<List<YizhenRepFailedBean>> listFailed = new ArrayList<List<YizhenRepFailedBean>>();
	private ArrayList<PicsInfoBean> picList = new ArrayList<PicsInfoBean>();

	public static final int TYPE_CATEGORY_ITEM = 0;
	public static final int TYPE_ITEM = 1;
	private int width;

	/**
	 * The context must be an Activity, because the cast is needed to read the display width. A
	 * null map leaves the adapter empty.
	 */
	public YizhenRepFailedAdapter(Context context,
			Map<String, List<YizhenRepFailedBean>> listFail) {
		this.mContext = context;
		WindowManager wm = ((Activity) mContext).getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		if (listFail != null) {
			Set<String> keySet = listFail.keySet();
			for (String str : keySet) {
				listFailed.add(listFail.get(str));
			}
		}
	}

	@Override
	public int getCount() {
		// Each group takes two rows, so 3 groups give 6 rows. Position p belongs to group p / 2:
		// even positions are headers, odd positions are grids.
		int totalCount = listFailed.size() * 2;
		return totalCount;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position % 2 == 0 ? 0 : 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// The header text is the time of the group's first record, so every group must hold at
		// least one record.
		return position % 2 == 0 ? listFailed.get(position / 2).get(0).time
				: listFailed.get(position / 2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// picList is a single field, emptied before each row binds; getFailedItemView then fills
		// it and passes it to the grid's adapter.
		picList.clear();

		return getItemViewType(position) == 0 ? getFailedHeadView(convertView,
				position) : getFailedItemView(convertView, position);
	}

	private View getFailedHeadView(View convertView, int position) {
		// Both row kinds inflate a new view on every call and ignore convertView, so nothing is
		// recycled.
		View view = View.inflate(mContext, R.layout.item_yizhen_rep_head, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText((String) getItem(position));
		return view;
	}

	private View getFailedItemView(View convertView, int position) {
		View view = View.inflate(mContext, R.layout.ltr_listview_item2, null);
		GridView gv = (NoScrollGridView) view.findViewById(R.id.gview);
		final List<YizhenRepFailedBean> list = (List<YizhenRepFailedBean>) getItem(position);
		// The column width is the screen width divided by the square root of 3. For example, 1080
		// / 1.732 is about 623.5, cast to 623.
		double columnWidth = width / Math.sqrt(3);
		gv.setColumnWidth((int) columnWidth);
		for (YizhenRepFailedBean bean : list) {
			picList.addAll(bean.picsInfo);
		}
		ImageRepAdapter imageAdapter = new ImageRepAdapter(mContext, picList,
				columnWidth);
		gv.setAdapter(imageAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			Intent intent;
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				intent=new Intent(mContext, YizhenRepFailedPicDetailActivity.class);
				YizhenRepFailedBean bean = null;
				int index = position;
				// Converts the flat grid position into a record by subtracting each record's
				// picture count. With records of 2 and 3 pictures, position 3 skips the first (3 -
				// 2 = 1) and lands in the second. The extras then carry that record's id, content,
				// suggestion and its first picture, not the tapped one.
				for (YizhenRepFailedBean b : list) {
					if (index < b.picsInfo.size()) {
						bean = b;
						break;
					}
					index -= b.picsInfo.size();
				}
				intent.putExtra("id", bean.id);
				intent.putExtra("content", bean.content);
				intent.putExtra("suggest", bean.suggest);
				intent.putExtra("pic", bean.picsInfo.get(0).pic);
				mContext.startActivity(intent);
			}
		});
		return view;
	}

}
