/*
 * Adapter for the doctor list. setList swaps in a new list, and getView fills a recycled row with
 * the doctor's name, hospital, last message, date and avatar. formatDate shortens the date
 * depending on how recent it is.
 */
package com.galrevo.yizhen.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.entity.DoctorItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的医生列表：头像、姓名、医院、最后一条消息及其时间。
 */
public class DoctorListAdapter extends BaseAdapter {

	private List<DoctorItem> list;

	public DoctorListAdapter(List<DoctorItem> list) {
		// A null list becomes empty so getCount never throws. A non-null list is kept by
		// reference.
		this.list = list != null ? list : new ArrayList<DoctorItem>();
	}

	/**
	 * Shows a new list in place of the old one.
	 */
	public void setList(List<DoctorItem> list) {
		this.list = list != null ? list : new ArrayList<DoctorItem>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the row's layout params from
			// XML.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_list, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.doctor_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.doctor_name);
			holder.hospital = (TextView) convertView.findViewById(R.id.doctor_hospital);
			holder.date = (TextView) convertView.findViewById(R.id.doctor_date);
			holder.lastMsg = (TextView) convertView.findViewById(R.id.doctor_lastmsg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DoctorItem item = list.get(position);
		holder.name.setText(item.name);
		holder.hospital.setText(item.hosName);
		// An empty or null last message shows "暂无消息".
		holder.lastMsg.setText(TextUtils.isEmpty(item.lastMsg) ? "暂无消息" : item.lastMsg);
		// A latestDate of 0 or less is treated as no date and shows blank.
		holder.date.setText(item.latestDate > 0 ? formatDate(item.latestDate) : "");
		// With no image name the app logo is shown. Otherwise the logo stays as the placeholder
		// and error image for the URL built by APIManager.
		if (TextUtils.isEmpty(item.img)) {
			holder.avatar.setImageResource(R.drawable.app_logo2);
		} else {
			Glide.with(parent.getContext()).load(APIManager.getDOCTORURL(item.img))
					.placeholder(R.drawable.app_logo2).error(R.drawable.app_logo2).into(holder.avatar);
		}
		return convertView;
	}

	/**
	 * Time of day for a message sent today, month and day for one sent this year, the full date
	 * otherwise.
	 */
	private static String formatDate(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		String pattern;
		// Dates are compared on both YEAR and DAY_OF_YEAR. For example, a message from today at
		// 9:05 shows "09:05", one from the 14th of March this year shows "03-14", and one from an
		// earlier year shows the full date.
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "HH:mm";
		} else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			pattern = "MM-dd";
		} else {
			pattern = "yyyy-MM-dd";
		}
		// Calendar.getInstance and SimpleDateFormat both use the default time zone, so the day
		// comparison and the printed text agree.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView hospital;
		TextView date;
		TextView lastMsg;
	}
}
