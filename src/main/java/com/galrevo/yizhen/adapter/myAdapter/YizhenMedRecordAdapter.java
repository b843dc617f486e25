/*
 * Builds medication rows, each with a name and a date range, through CommViewHolder from
 * item_yizhen_med_rec. Item ids come from the records themselves rather than from row positions.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.model.YizhenMedicalRecordsListBean.YizhenMedicalRecordsBean;
import com.galrevo.yizhen.tools.CommonUtil;

import java.util.List;

/**
 * 用药记录列表：每行一种药，显示药名和服用起止日期，没有停药日期时显示“至今”。
 */
public class YizhenMedRecordAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, so the activity's changes show after notifyDataSetChanged.
	 */
	private List<YizhenMedicalRecordsBean> list;

	public YizhenMedRecordAdapter(Context context, List<YizhenMedicalRecordsBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the record's own id instead of the position, so the id handed to click listeners
		// identifies the record.
		return list.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommViewHolder holder = CommViewHolder.getInstance(R.layout.item_yizhen_med_rec, convertView, parent);
		YizhenMedicalRecordsBean bean = list.get(position);
		TextView tvName = (TextView) holder.getViewById(R.id.tv_med_name);
		TextView tvTime = (TextView) holder.getViewById(R.id.tv_med_time);
		tvName.setText(bean.name);
		String start = CommonUtil.getFormatData(bean.startTime);
		// A null or empty end time is never passed to the formatter. The row then reads as the
		// formatted start date, the tilde separator and the open-ended label.
		String end = TextUtils.isEmpty(bean.endTime) ? "至今" : CommonUtil.getFormatData(bean.endTime);
		tvTime.setText(start + " ～ " + end);
		return holder.getRootView();
	}
}
