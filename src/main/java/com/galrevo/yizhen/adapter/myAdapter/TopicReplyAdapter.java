/*
 * Binds topic replies to list rows, reusing rows through a ViewHolder stored as each row's tag.
 * Each row shows the formatted time, avatar, author name and content. Any quoted reply is appended
 * after a "||" marker and greyed from that marker to the end. Tapping a row's reply control opens
 * TopicReplyActivity directly, with the reply's topic id, reply id and author name as extras.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.Topic.TopicReplyActivity;
import com.galrevo.yizhen.model.TopicDetailBean;
import com.galrevo.yizhen.tools.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopicReplyAdapter extends BaseAdapter {

	protected class ViewHolder {
		public TextView tv_reply;
		public TextView tv_content;
		public ImageView iv_user;
		public TextView tv_username;
		public TextView tv_time;
	}

	private Context mContext;
	private List<TopicDetailBean.TopicDataItem.ReplyData> replyList;

	public TopicReplyAdapter(Context context, List<TopicDetailBean.TopicDataItem.ReplyData> list) {
		mContext = context;
		replyList = list;
	}

	@Override
	public int getCount() {
		// A null or empty list yields 0 rows.
		return replyList != null && replyList.size() != 0 ? replyList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise an out-of-range position throws from
		// List.get.
		return replyList != null && replyList.size() != 0 ? replyList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_topic_reply, null);
			holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.iv_user = (ImageView) convertView.findViewById(R.id.iv_user);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TopicDetailBean.TopicDataItem.ReplyData replyData = replyList.get(position);
		holder.tv_time.setText(CommonUtil.getFormatDate(replyData.createTime));
		ImageLoader.getInstance().displayImage(replyData.creatorAvatar, holder.iv_user, ImApp.personOptions);
		holder.tv_username.setText(replyData.creatorName);
		// The listener is rebuilt on each bind so that a reused row opens the reply it now shows,
		// not the one it showed before.
		holder.tv_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, TopicReplyActivity.class);
				intent.putExtra("topicId", replyData.topicId);
				intent.putExtra("replyId", replyData.id);
				intent.putExtra("name", replyData.creatorName);
				mContext.startActivity(intent);

			}
		});
		// An empty or null quote author means no quote, so only the content is shown.
		if (TextUtils.isEmpty(replyData.quoteCreator)) {
			holder.tv_content.setText(replyData.content);
		} else {
			String str = replyData.content + "  ||" + replyData.quoteCreator + ":" + replyData.quoteContent;
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			// The grey starts at the first "||". For content "ok" with quote author "A" and quote
			// "why", str is "ok  ||A:why" and "||A:why" turns grey. SPAN_EXCLUSIVE_INCLUSIVE
			// extends the colour to any text later added at the end.
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#b4b4b4")), str.indexOf("||"), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.tv_content.setText(style);
		}

		return convertView;
	}

}
