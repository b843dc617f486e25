/*
 * Adapter for medication records, one row per record. It shows the drug name, the start date with
 * either the stop date or "to now", and the resistance flag. setItems replaces the list and
 * redraws.
 */
package com.galrevo.yizhen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.MedHisItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药记录列表：每行一种药，显示药名、用药时间段（在用时为“至今”）和是否耐药。
 */
public class MedItemAdapter extends BaseAdapter {

	private List<MedHisItem> items = new ArrayList<MedHisItem>();

	public void setItems(List<MedHisItem> items) {
		// Kept by reference, not copied.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The record's mhid serves as the row id.
		return items.get(position).getMhid();
	}

	@Override
	public boolean hasStableIds() {
		// Stable ids are only correct when each mhid is unique within the list.
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view holder is used; findViewById runs on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.medhis_listview_item, parent, false);
		}
		MedHisItem item = items.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.medhis_name);
		name.setText(item.getMedicinename());
		TextView period = (TextView) convertView.findViewById(R.id.medhis_period);
		// An isuse above 0 shows the start date then the "to now" string. Otherwise the start date
		// is followed by the stop date.
		period.setText(item.getBegindate() + " ~ "
				+ (item.getIsuse() > 0 ? parent.getContext().getString(R.string.tonow)
						: item.getStopdate()));
		TextView resistant = (TextView) convertView.findViewById(R.id.is_resistant);
		// Only the value 1 counts as resistant; any other value shows "不耐药".
		resistant.setText(item.getResistant() == 1 ? "耐药" : "不耐药");
		return convertView;
	}
}
