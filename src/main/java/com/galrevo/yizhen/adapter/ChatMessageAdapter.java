/*
 * Feeds a chat ListView with message rows, each chosen by two things: the sender (own account or
 * someone else) and the message type (0 text, 1 picture, 2 voice, 3 a result panel that opens a
 * web page). getView inflates the layout for that pair, buildHolder collects and prepares the
 * row's views, and bindViewData loads the avatar, fills the body, wires the click actions and sets
 * the time. The constructor reads the chat kind from the extras and caches the own avatar URL that
 * every sent row reuses. setList swaps in a new message list and redraws.
 */
package com.galrevo.yizhen.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.dao.ChatRoom;
import com.galrevo.yizhen.dao.Contact;
import com.galrevo.yizhen.dao.Sms;
import com.galrevo.yizhen.message.BigPicActivity;
import com.galrevo.yizhen.message.PersonDetailFragment;
import com.galrevo.yizhen.myprofile.MyInfoActivity;
import com.galrevo.yizhen.myprofile.SimpleBrowserActivity;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.CircleImageView;
import com.galrevo.yizhen.util.DateUtil;
import com.galrevo.yizhen.util.OpenfileFunction;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.util.XMPPHelper;
import com.galrevo.yizhen.xmpp.Constants;
import com.bumptech.glide.Glide;
import com.meg7.widget.CustomShapeSquareImageView;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

	FragmentActivity activity;
	List<Sms> smsList;
	ListView listView;
	String fromUrl;
	String toUrl;
	/**
	 * 0 for a one-to-one chat, anything else for a room; it is also passed on to
	 * PersonDetailFragment when another sender's avatar is tapped.
	 */
	int chatType;
	JidInfos person;
	ChatRoom room;
	ImApp app;
	int[] headLocation;

	public ChatMessageAdapter(Bundle extras, FragmentActivity activity,
			List<Sms> ntList, ListView listView, int[] headLocation) {
		ImApp.time = 0;
		this.activity = activity;
		smsList = ntList;
		this.listView = listView;
		this.headLocation = headLocation;
		// A "type" of 0 reads the "person" extra and any other value reads "room", so only one of
		// person and room is set.
		chatType = extras.getInt("type");
		if (chatType == 0)
			person = (JidInfos) extras
					.getSerializable("person");
		else
			room = (ChatRoom) extras
					.getSerializable("room");

		// Computed once per adapter, so a change to the own picture shows in sent rows only after
		// a new adapter is built.
		fromUrl = APIManager.getAvatarURL(AppSetting.getPicture(activity));
		app = ((ImApp) activity.getApplication());
	}

	/**
	 * Keeps the caller's list reference as given, then redraws every visible row from it.
	 */
	public void setList(List<Sms> smslist) {
		smsList = smslist;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		Sms sms = smsList.get(position);
		String fromId = sms.getFrom_id();
		return ImApp.myAccount.equals(fromId) ? 0 : 1;

	}

	@Override
	public int getCount() {
		return smsList.size();
	}

	@Override
	public Object getItem(int position) {
		return smsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		int imgtype = type;
		Sms sms = smsList.get(position);
		final int msg_type = sms.getMsg_type();
		ViewHolder holder;
		// a fresh view is inflated every time, since the layout depends on the message type
		if (msg_type == 1) {
			convertView = View.inflate(activity,
					imgtype == 1 ? R.layout.item_chat_pic_receive
							: R.layout.item_chat_pic_send, null);
		} else {
			convertView = View.inflate(activity,
					imgtype == 1 ? R.layout.item_chat_receive
							: R.layout.item_chat_send, null);
		}
		// buildHolder must run before bindViewData, because the binding writes into the views the
		// holder collects; the holder is never stored as a tag since no view is reused.
		holder = buildHolder(convertView, msg_type, imgtype);
		bindViewData(holder, sms, imgtype, position);

		return convertView;
	}

	/**
	 * Only the fields for the row's type are filled: iv_sendPicture only for pictures, voiceImg
	 * only for types other than 1 and 3, and content for every type except pictures.
	 */
	class ViewHolder {
		TextView time, content, bigtableText;
		CircleImageView head;// 头像
		RelativeLayout relativeLayout;
		ImageView voiceImg;
		CustomShapeSquareImageView iv_sendPicture;
		LinearLayout bigtablePanel;

	}

	private ViewHolder buildHolder(View convertView, final int msgtype,
			int type) {
		final ViewHolder holder = new ViewHolder();
		holder.time = (TextView) convertView.findViewById(R.id.time);// 时间
		holder.head = (CircleImageView) convertView.findViewById(R.id.head);// 头像
		holder.relativeLayout = (RelativeLayout) convertView
				.findViewById(R.id.relativeLayout);
		holder.bigtablePanel = (LinearLayout) convertView
				.findViewById(R.id.bigTablePanel);
		holder.bigtableText = (TextView) convertView
				.findViewById(R.id.bigtableText);
		if (msgtype == 1) {
			// The picture view is built in code rather than taken from the layout, at a fixed 400
			// by 400 pixels, with mask l_2 for received rows and r_2 for sent ones.
			holder.iv_sendPicture = new CustomShapeSquareImageView(activity,
					R.drawable.default_avatar2, 3, type == 1 ? R.raw.l_2
							: R.raw.r_2);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(400,
					400);
			holder.iv_sendPicture.setLayoutParams(params);
			holder.iv_sendPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.relativeLayout.addView(holder.iv_sendPicture);
		} else {
			holder.content = (TextView) convertView.findViewById(R.id.content);// 文本消息
			// Result panels hide the text view; only sent panels switch the bubble background to
			// chat_r2.
			if (msgtype == 3) {
				holder.bigtablePanel.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE);
				if (type == 0) {
					holder.relativeLayout.setBackgroundResource(R.drawable.chat_r2);
				}
			} else {
				holder.voiceImg = (ImageView) convertView
						.findViewById(R.id.voiceImg);// 语音动画
				if (msgtype == 2) {
					holder.voiceImg.setVisibility(View.VISIBLE);
					holder.content.setTextIsSelectable(false);
				} else {
					holder.voiceImg.setVisibility(View.GONE);
					holder.content.setTextIsSelectable(true);
					// Each plain text row installs a listener on the shared ListView, replacing
					// the one before it, so only the most recently built text row requests focus
					// once the list leaves the idle state.
					listView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
								holder.content.requestFocus();
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

						}
					});
				}
			}
		}
		return holder;
	}

	private void bindViewData(final ViewHolder holder, final Sms sms, int imgtype,
			final int position) {
		// -------Head----------------------------------------------------//
		JidInfos person = ImApp.personlist.get(sms.getFrom_id());
		// A received avatar comes from the cached profile in ImApp.personlist keyed by sender id;
		// when none is cached, the URL stored in the message is used.
		String s = person == null ? sms.getHead_pictureUrl()
				: APIManager.getAvatarURL(person.picture);
		Glide.with(activity).load(imgtype == 1 ? s : fromUrl).into(holder.head);
		holder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("+++++++++", sms.getHead_pictureUrl());
				// The side is checked again at tap time through position, so it reads whatever
				// message the list holds then.
				if (getItemViewType(position) == 0) {
					Intent intent = new Intent(activity, MyInfoActivity.class);
					activity.startActivity(intent);
				} else {
					Contact contact = ImApp.messagedao.findContact(sms
							.getFrom_id());
					// 0 when the sender is a saved contact, 3 otherwise; the fragment gets this
					// value with the sender id and chatType.
					int index = contact != null ? 0 : 3;
					UtilTools.changeFragment(R.id.flcontainer, activity,
							new PersonDetailFragment(sms.getFrom_id(), index,
									chatType), true);
				}

			}
		});
		// ---------Body----------------------------------------------------//
		final boolean isSend = ImApp.myAccount.equals(sms.getFrom_id());
		int type = sms.getMsg_type();
		final String filePath = sms.getFile_path();
		final String body = sms.getBody();
		final String voice_time = sms.getVoice_time();
		// Any exception while filling the body is swallowed, which can leave the row half-filled,
		// but the time below is still set.
		try {
			if (type == 0) {
				holder.content.setText(XMPPHelper.convertNormalStringToSpannableString(activity, body, true));
			} else {
				if (1 == type) {
					// The image URL is Constants.msgdownloadServer followed by the stored file
					// path.
					Glide.with(activity)
							.load(Constants.msgdownloadServer + filePath)
							.centerCrop().into(holder.iv_sendPicture);
					holder.iv_sendPicture
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity,
											BigPicActivity.class);
									intent.putExtra("path",
											Constants.msgdownloadServer
													+ filePath);
									// The thumbnail's position in the window and its current size
									// travel with the path to BigPicActivity.
									int[] location = new int[2];
									holder.iv_sendPicture
											.getLocationInWindow(location);
									intent.putExtra("locationX", location[0]);
									intent.putExtra("locationY", location[1]);
									intent.putExtra("width",
											holder.iv_sendPicture.getWidth());
									intent.putExtra("height",
											holder.iv_sendPicture.getHeight());
									activity.startActivity(intent);
								}
							});
				} else if (2 == type) {
					// A download is requested each time a voice row is bound, and a tap plays the
					// file from the app's external files directory plus "/" plus the same path.
					ImApp.imservice.downloadFile(activity, filePath);
					// The duration is shown with two apostrophes, so a voice_time of "5" displays
					// as 5''.
					holder.content.setText(voice_time + "''");
					holder.relativeLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String pathon = activity
											.getExternalFilesDir(null)
											+ "/"
											+ filePath;
									OpenfileFunction.openFile(pathon,
											holder.voiceImg, isSend, activity);
								}
							});
				}
				// 小益自己的消息
				else {
					// The same text serves as the panel label and as the browser page title.
					final String showtxt = sms.getName() + "的识别结果";
					holder.bigtableText.setText(showtxt);
					holder.bigtablePanel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(activity,SimpleBrowserActivity.class);
							intent.putExtra("url", sms.getTableUrl());
							Log.e("+++++++++", sms.getTableUrl());
							intent.putExtra("title", showtxt);
							activity.startActivity(intent);
						}
					});
				}
			}
		} catch (Exception e) {}
		// -----------时间------------------------------------------------//
		if (sms.getTime_stamp() != null
				&& DateUtil.getDate(sms.getTime_stamp()) != null) {
			// The time is set only when the stamp is present and DateUtil can turn it into a date;
			// otherwise the layout's own text stays.
			holder.time.setText((DateUtil.getDate(sms.getTime_stamp())));
		}
	}

	/**
	 * Starts whatever intent OpenfileFunction returns for the path, passing no image view and a
	 * sent flag of true; a null intent does nothing.
	 */
	private void openfile(String filePath) {
		Intent intent = OpenfileFunction.openFile(filePath, null, true,
				activity);
		if (intent != null)
			activity.startActivity(intent);
	}

}
