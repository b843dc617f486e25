package com.galrevo.yizhen.hep;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.HepQueListItem;

/**
 * 问题列表：问题、答案摘要、作者和阅读数。
 */
public class QuestionListAdapter extends BaseAdapter {

	private static final int SUMMARY_LENGTH = 60;

	private Activity activity;
	private HepQueListItem[] items;

	public QuestionListAdapter(Activity activity, HepQueListItem[] items) {
		this.activity = activity;
		this.items = items != null ? items : new HepQueListItem[0];
	}

	public void setNewData(HepQueListItem[] items) {
		this.items = items != null ? items : new HepQueListItem[0];
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return items[position] != null ? items[position].id : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.hep_question_listview_item, parent, false);
		}
		HepQueListItem item = items[position];
		TextView title = (TextView) convertView.findViewById(R.id.que_title);
		TextView summary = (TextView) convertView.findViewById(R.id.que_summary);
		TextView info = (TextView) convertView.findViewById(R.id.que_info);
		if (item == null) {
			title.setText("");
			summary.setText("");
			info.setText("");
			return convertView;
		}
		title.setText(item.q);
		String answer = item.a != null ? Html.fromHtml(item.a).toString().trim() : "";
		if (answer.length() > SUMMARY_LENGTH) {
			answer = answer.substring(0, SUMMARY_LENGTH) + "…";
		}
		summary.setText(answer);
		summary.setVisibility(answer.length() > 0 ? View.VISIBLE : View.GONE);
		StringBuilder sb = new StringBuilder();
		if (item.author != null && item.author.length() > 0) {
			sb.append(item.author).append("  ");
		}
		sb.append("阅读 ").append(item.readnum);
		if (item.iscollect > 0) {
			sb.append("  已收藏");
		}
		info.setText(sb.toString());
		return convertView;
	}
}
