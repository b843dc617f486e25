/*
 * Turns score history items into rows, each with a description, a time and a signed score. The
 * adapter keeps the caller's list reference and reads it again on every getView, so
 * notifyDataSetChanged shows changes made to that list. A null list gives zero rows.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.model.MineScroseHistoryItemBean;
import com.galrevo.yizhen.tools.CommonUtil;

import java.util.List;

/**
 * 积分记录：每行是积分的说明、时间和增减的分数（加分为绿色 +N，扣分为红色 -N）。
 */
public class MineScoresHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<MineScroseHistoryItemBean.ScoreHistoryItem> list;

	public MineScoresHistoryAdapter(Context context, List<MineScroseHistoryItemBean.ScoreHistoryItem> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The holder caches the three TextViews, so a recycled row needs no further lookups.
			convertView = View.inflate(mContext, R.layout.item_score_history, null);
			holder = new ViewHolder();
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MineScroseHistoryItemBean.ScoreHistoryItem item = list.get(position);
		// A null description is shown as empty text.
		holder.tv_desc.setText(item.desc == null ? "" : item.desc);
		// 服务器的时间是毫秒数，格式化不了时原样显示
		String time = CommonUtil.getFormatDate(item.createTime);
		// When the date cannot be formatted and createTime is also null, the time shows as empty
		// text.
		holder.tv_time.setText(TextUtils.isEmpty(time) ? (item.createTime == null ? "" : item.createTime) : time);
		// Zero counts as a gain, so score 0 shows "+0" in green. A score of -5 shows "-5" in red
		// because String.valueOf already adds the minus sign. Both branches set the colour, which
		// recycled rows rely on.
		if (item.score >= 0) {
			holder.tv_score.setText("+" + item.score);
			holder.tv_score.setTextColor(mContext.getResources().getColor(R.color.bg_green));
		} else {
			holder.tv_score.setText(String.valueOf(item.score));
			holder.tv_score.setTextColor(mContext.getResources().getColor(R.color.state_red));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_desc;
		TextView tv_time;
		TextView tv_score;
	}
}
