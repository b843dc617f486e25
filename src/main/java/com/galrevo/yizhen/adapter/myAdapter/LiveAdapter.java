/*
 * Binds a list of live-session records to ListView rows, reusing inflated rows through a
 * ViewHolder stored as each row's tag. Each row shows the doctor's avatar loaded by Glide, the
 * session tag, the name and title, the intro and the attendee count, and shows the entrance label
 * only when hasAttend is set. A closed session hides the day label and puts the attendee count
 * flush left. An open session shows either a live label with an icon or a countdown in days, and
 * pushes the count 60dp to the right.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.model.LiveListBean;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.util.CircleImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class LiveAdapter extends BaseAdapter {

	/**
	 * Held by reference from the constructor and never copied, so the adapter reads whatever the
	 * caller's list holds at the time.
	 */
	private List<LiveListBean.LiveBean> list;
	private Context mContext;

	public LiveAdapter(Context context, List<LiveListBean.LiveBean> list) {
		this.list = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// Both branches yield list.size(), so an empty list gives 0 rows; a null list would throw
		// here.
		return list.size()!=0 ? list.size() :0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move with the rows whenever the list is
		// reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row gets its cached
		// holder back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_live, null);
			holder.iv_doctor = (CircleImageView) convertView.findViewById(R.id.iv_doctor);
			holder.tv_session = (TextView) convertView.findViewById(R.id.tv_session);
			holder.tv_entrance = (TextView) convertView.findViewById(R.id.tv_entrance);
			holder.tv_doctor = (TextView) convertView.findViewById(R.id.tv_doctor);
			holder.tv_introduction = (TextView) convertView.findViewById(R.id.tv_introduction);
			holder.tv_live_days = (TextView) convertView.findViewById(R.id.tv_days);
			holder.tv_person_amount = (TextView) convertView.findViewById(R.id.tv_person_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LiveListBean.LiveBean liveBean = list.get(position);
		
		// The same drawable serves as placeholder and error image, so a reused row shows the
		// default avatar rather than a stale one while loading or after a failure.
		Glide.with(mContext).load(liveBean.doctorAvatar).asBitmap().centerCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(holder.iv_doctor);

		holder.tv_session.setText(liveBean.tag);
		boolean hasAttend = liveBean.hasAttend;
		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's state.
		if (!hasAttend) {
			holder.tv_entrance.setVisibility(View.GONE);
		} else {
			holder.tv_entrance.setVisibility(View.VISIBLE);
		}
		holder.tv_doctor.setText(liveBean.doctorName + ":" + liveBean.title);
		holder.tv_introduction.setText(liveBean.doctorIntro);
		boolean hasClosed = liveBean.hasClosed;
		if (hasClosed) {
			holder.tv_live_days.setVisibility(View.GONE);
			// A new LayoutParams is set in each branch so that one state's left margin never stays
			// on a recycled row; dip2px with 0 gives a zero margin.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = CommonUtil.dip2px(mContext, 0);
			holder.tv_person_amount.setLayoutParams(layoutParams);
			holder.tv_person_amount.setText(liveBean.attends + "人入场");
		} else {
			holder.tv_live_days.setVisibility(View.VISIBLE);
			// An empty or null startTime is taken to mean the session is already running.
			if(TextUtils.isEmpty(liveBean.startTime)){
				holder.tv_live_days.setText("直播中");
				holder.tv_live_days.setCompoundDrawablesWithIntrinsicBounds(R.drawable.living, 0, 0, 0);
				holder.tv_live_days.setCompoundDrawablePadding(CommonUtil.dip2px(mContext, 3));
			}else{
				String startTime = liveBean.startTime;
				// The whole-day count from TimeBetween2 is shown before a fixed suffix; a result
				// of 3, for example, displays as "3" followed by that suffix.
				holder.tv_live_days.setText(CommonUtil.TimeBetween2(startTime) + "天后开始");
				// Clears the live icon that a recycled row may still show from an earlier binding.
				holder.tv_live_days.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = CommonUtil.dip2px(mContext, 60);
			holder.tv_person_amount.setLayoutParams(layoutParams);
			holder.tv_person_amount.setText(liveBean.attends + "人入场");
		}

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so that rebinding skips findViewById.
	 */
	class ViewHolder {
		public CircleImageView iv_doctor;
		public TextView tv_session;
		public TextView tv_entrance;
		public TextView tv_doctor;
		public TextView tv_introduction;
		public TextView tv_live_days;
		public TextView tv_person_amount;
	}

}
