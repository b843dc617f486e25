/*
 * Adapter for the group chat list. setData swaps in the rooms, and each row binds its head image,
 * name with member count, last message or introduction, time, and unread count. The unread count
 * is read from ImApp.messagedao every time a row is drawn.
 */
package com.galrevo.yizhen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.dao.ChatRoom;
import com.galrevo.yizhen.dao.MessageDao;
import com.galrevo.yizhen.util.DateUtil;
import com.galrevo.yizhen.util.XMPPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表：群头像、群名和人数、最后一条消息和时间，以及未读条数。
 */
public class ChatRoomAdapter extends BaseAdapter {

	private Context context;
	private List<ChatRoom> roomList = new ArrayList<ChatRoom>();

	public ChatRoomAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<ChatRoom> roomList) {
		// A null list becomes empty so getCount never throws. A non-null list is kept by
		// reference.
		this.roomList = roomList != null ? roomList : new ArrayList<ChatRoom>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return roomList.size();
	}

	@Override
	public Object getItem(int position) {
		return roomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rooms without a database id fall back to their position.
		Long id = roomList.get(position).getId();
		return id != null ? id : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_chat_room, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.room_head);
			holder.name = (TextView) convertView.findViewById(R.id.room_name);
			holder.msg = (TextView) convertView.findViewById(R.id.room_msg);
			holder.time = (TextView) convertView.findViewById(R.id.room_time);
			holder.unread = (TextView) convertView.findViewById(R.id.room_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatRoom room = roomList.get(position);

		// A picture of 0 means no image resource is set, so the app_jiaoliu image is used.
		if (room.getPicture() != 0) {
			holder.head.setImageResource(room.getPicture());
		} else {
			holder.head.setImageResource(R.drawable.app_jiaoliu);
		}
		// For example, a room "妈妈群" with 35 members shows "妈妈群(35人)".
		holder.name.setText(room.getNickname() + "(" + room.getMemberNum() + "人)");
		// A room with no message yet shows its introduction instead.
		holder.msg.setText(room.getLastMsg() == null ? room.getIntroduction()
				: XMPPHelper.convertNormalStringToSpannableString(context,
						room.getLastMsg(), true));
		String time = DateUtil.getDate(room.getMsgTime());
		// A null date is shown as empty text.
		holder.time.setText(time == null ? "" : time);

		// Queried on each getView call for GROUPCHAT messages, so counts stay current but each
		// visible row costs a DAO lookup.
		int unread = ImApp.messagedao.findUnreadMessage(room.getJid(),
				MessageDao.GROUPCHAT);
		if (unread > 0) {
			// Counts above 99 are capped: 150 shows "99+" and 7 shows "7".
			holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name, msg, time, unread;
	}
}
