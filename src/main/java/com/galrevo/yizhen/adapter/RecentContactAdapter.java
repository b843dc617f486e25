/*
 * Adapter for one-to-one recent chats. setList swaps in the contacts, and getView binds each
 * recycled row. The avatar is loaded through Glide, the name picked by getShowName, the last
 * message converted by XMPPHelper, and the time formatted by DateUtil. The unread count for CHAT
 * messages is queried from ImApp.messagedao for every drawn row.
 */
package com.galrevo.yizhen.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.dao.MessageDao;
import com.galrevo.yizhen.dao.RecentContact;
import com.galrevo.yizhen.util.DateUtil;
import com.galrevo.yizhen.util.XMPPHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人：每行是一个聊过天的人，显示头像、名字、最后一条消息和时间，以及未读条数。
 */
public class RecentContactAdapter extends BaseAdapter {

	private Activity activity;
	private ImApp app;
	private List<RecentContact> contactList = new ArrayList<RecentContact>();

	public RecentContactAdapter(Activity activity, ImApp app) {
		this.activity = activity;
		this.app = app;
	}

	/**
	 * The list is kept by reference, so the caller's click handlers index into the same rows.
	 */
	public void setList(List<RecentContact> contactList) {
		this.contactList = contactList != null ? contactList
				: new ArrayList<RecentContact>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows without a database id fall back to their position.
		Long id = contactList.get(position).getId();
		return id != null ? id : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_recent_contact, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.recent_head);
			holder.name = (TextView) convertView.findViewById(R.id.recent_name);
			holder.msg = (TextView) convertView.findViewById(R.id.recent_msg);
			holder.time = (TextView) convertView.findViewById(R.id.recent_time);
			holder.unread = (TextView) convertView.findViewById(R.id.recent_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecentContact contact = contactList.get(position);

		// The avatar URL comes from APIManager, and default_avatar shows while the image loads.
		Glide.with(activity).load(APIManager.getAvatarURL(contact.getPicture()))
				.placeholder(R.drawable.default_avatar).into(holder.head);
		holder.name.setText(getShowName(contact));
		// A null last message shows as empty text rather than "null".
		holder.msg.setText(contact.getLastMsg() == null ? "" : XMPPHelper
				.convertNormalStringToSpannableString(activity,
						contact.getLastMsg(), true));
		// A null date is shown as empty text.
		String time = DateUtil.getDate(contact.getMsgTime());
		holder.time.setText(time == null ? "" : time);

		// Uses CHAT, where ChatRoomAdapter uses GROUPCHAT, so one-to-one and group counts are kept
		// apart. The lookup runs on every getView.
		int unread = ImApp.messagedao.findUnreadMessage(contact.getJid(),
				MessageDao.CHAT);
		if (unread > 0) {
			// Counts above 99 are capped: 120 shows "99+".
			holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Username, else nickname, else the jid.
	 */
	private String getShowName(RecentContact contact) {
		// For example, with an empty username and nickname "小李", the row shows "小李". With both
		// empty, it shows the jid.
		if (!TextUtils.isEmpty(contact.getUsername())) {
			return contact.getUsername();
		}
		if (!TextUtils.isEmpty(contact.getNickname())) {
			return contact.getNickname();
		}
		return contact.getJid();
	}

	class ViewHolder {
		ImageView head;
		TextView name, msg, time, unread;
	}
}
