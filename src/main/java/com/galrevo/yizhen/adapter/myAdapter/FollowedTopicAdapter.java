/*
 * Binds topic posts into rows that show the author, time, content, reply count, a help link, a
 * grid of attached images, and links to an attached medical record or medication reminder. getView
 * sorts each post's attachments by type into an image list and two flags. These decide the link
 * labels, the grid's columns and width, and the targets that the click listeners open in the
 * browser, help or picture activities. The flags are fields that are reset on every bind. The
 * image list is local, so each row's listeners keep their own copy.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.Topic.Pic9Activity;
import com.galrevo.yizhen.act.Topic.TopicHelpActivity;
import com.galrevo.yizhen.model.TopicItemBean;
import com.galrevo.yizhen.myprofile.SimpleBrowserActivity;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.util.CircleImageView;
import com.galrevo.yizhen.view.NoScrollGridView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class FollowedTopicAdapter extends BaseAdapter {

	private Context mContext;
	private int w;
	private List<TopicItemBean.TopicDataItem> list;
	/**
	 * When true, a tap on the help link does nothing. Otherwise the tap opens the help page for
	 * the post's first tag.
	 */
	private boolean isHelpPage;
	/**
	 * Set to 1 when the current post has a type 1 (record) or type 2 (medication) attachment. They
	 * only mean something within one getView call.
	 */
	int flag_form = 0;
	int flag_medic = 0;

	public FollowedTopicAdapter(Context context,
			List<TopicItemBean.TopicDataItem> list) {
		this.mContext = context;
		this.list = list;
		isHelpPage = false;
	}

	public FollowedTopicAdapter(Context context,
			List<TopicItemBean.TopicDataItem> list, boolean isHelpPage) {
		this.mContext = context;
		this.list = list;
		this.isHelpPage = isHelpPage;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		List<String> imageUrls = new ArrayList<String>();
		final ArrayList<String> picList = new ArrayList<String>();
		// Both flags are fields, so they must be cleared before the attachment loop. Otherwise the
		// previous post's attachments would turn on this row's links.
		flag_form = 0;
		flag_medic = 0;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_topic_new, null);
			holder.iv_user = (CircleImageView) convertView.findViewById(R.id.iv_user);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.gv = (NoScrollGridView) convertView.findViewById(R.id.gv);
			holder.tv_help = (TextView) convertView.findViewById(R.id.tv_help);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			holder.ll_link = (LinearLayout) convertView.findViewById(R.id.ll_link);
			holder.tv_ill_case = (TextView) convertView.findViewById(R.id.tv_ill_case);
			holder.tv_med_record = (TextView) convertView.findViewById(R.id.tv_med_record);
			holder.view = convertView.findViewById(R.id.view);
			// A transparent selector hides the grid's press highlight.
			holder.gv.setSelector(new ColorDrawable(0));
			holder.ll_iv_container = (LinearLayout) convertView.findViewById(R.id.ll_iv_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TopicItemBean.TopicDataItem topicDataItem = list.get(position);
		holder.tv_username.setText(topicDataItem.creatorName);
		// Empty content is written as an empty string, so a recycled row does not keep the
		// previous post's text.
		if (!TextUtils.isEmpty(topicDataItem.content)) {
			holder.tv_content.setText(topicDataItem.content);
		} else {
			holder.tv_content.setText("");
		}
		holder.tv.setText(topicDataItem.replyAmount + "");
		holder.tv_time.setText(CommonUtil.getFormatDate(topicDataItem.updateTime));
		Glide.with(mContext).load(topicDataItem.creatorAvatar).
				asBitmap().
				centerCrop().
				placeholder(R.drawable.default_avatar)
				.error(R.drawable.default_avatar).
				into(holder.iv_user);
		if (isHelpPage) {
			holder.tv_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			holder.tv_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TopicHelpActivity.class);
					// Reads the first tag's id only when clicked. The link is visible only when
					// the tag list is non-empty, as set below.
					intent.putExtra("tagId", topicDataItem.tags.get(0).id);
					mContext.startActivity(intent);
				}
			});
		}
		if (topicDataItem.tags != null && topicDataItem.tags.size() != 0) {
			holder.tv_help.setVisibility(View.VISIBLE);
		} else if (topicDataItem.tags == null || topicDataItem.tags.size() == 0) {
			holder.tv_help.setVisibility(View.GONE);
		}

		// 附件列表
		if (topicDataItem.attachmentList != null && topicDataItem.attachmentList.size() != 0) {
			if (topicDataItem.attachmentList != null && topicDataItem.attachmentList.size() != 0) {
				holder.ll_iv_container.setVisibility(View.VISIBLE);
				// With attachments the divider view gets a 15dp top margin; without them it gets
				// 10dp.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.view.getLayoutParams();
				params.topMargin = CommonUtil.dip2px(mContext, 15);
				holder.view.setLayoutParams(params);
				picList.clear();
				for (final TopicItemBean.TopicDataItem.AttachData data : topicDataItem.attachmentList) {
					// Type 0 is an image, 1 a medical record and 2 a medication reminder, matching
					// the labels set below.
					if (data.type == 0) {
						holder.gv.setVisibility(View.VISIBLE);
						picList.add(data.url);
					} else if (data.type == 1) {
						flag_form = 1;
					} else if (data.type == 2) {
						flag_medic = 1;
					}
				}
				if (flag_form == 1 || flag_medic == 1) { //如果有病例或者用药提醒
					holder.ll_link.setVisibility(View.VISIBLE);
					if (flag_form == 1 && flag_medic == 1) { //如果病例和用药提醒都有
						holder.tv_ill_case.setVisibility(View.VISIBLE);
						holder.tv_med_record.setVisibility(View.VISIBLE);
						holder.tv_med_record.setText("用药");
						holder.tv_med_record.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_medication, 0, 0, 0);
						holder.tv_ill_case.setText("病历");
						holder.tv_ill_case.setCompoundDrawablesWithIntrinsicBounds(R.drawable.form_6, 0, 0, 0);
					} else if (flag_form == 1 && flag_medic == 0) { //只有病例
						holder.tv_ill_case.setVisibility(View.VISIBLE);
						holder.tv_med_record.setVisibility(View.GONE);
						holder.tv_ill_case.setText("病历");
						holder.tv_ill_case.setCompoundDrawablesWithIntrinsicBounds(R.drawable.form_6, 0, 0, 0);
					} else if (flag_form == 0 && flag_medic == 1) { //只有用药提醒
						holder.tv_ill_case.setVisibility(View.VISIBLE);
						holder.tv_med_record.setVisibility(View.GONE);
						holder.tv_ill_case.setText("用药");
						holder.tv_ill_case.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_medication, 0, 0, 0);
					}
				} else {
					holder.ll_link.setVisibility(View.GONE);
					holder.tv_ill_case.setVisibility(View.GONE);
					holder.tv_med_record.setVisibility(View.GONE);
				}
			}
		} else {
			holder.ll_iv_container.setVisibility(View.GONE);
			holder.gv.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.view.getLayoutParams();
			params.topMargin = CommonUtil.dip2px(mContext, 10);
			holder.view.setLayoutParams(params);
		}

        /*************************** 病历相关的跳转 *******************************/
		final String string = holder.tv_ill_case.getText().toString();
		holder.tv_ill_case.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SimpleBrowserActivity.class);
				if ("病历".equals(string)) { //加载病历
					intent.putExtra("webview", "EleRecord");
				} else { //否则，加载用药提醒
					intent.putExtra("webview", "Form");
				}
				String contexturl = "";
				// A record URL wins. Type 2 URLs are taken as they are found, but the first type 1
				// replaces them and ends the loop. Example: [type 2 A, type 1 B] gives B, and
				// [type 2 A, type 2 C] gives C.
				for (TopicItemBean.TopicDataItem.AttachData data : topicDataItem.attachmentList) {
					if (data.type == 1) { //如果有病历的url，优先加载 病历
						contexturl = data.url;
						break;
					} else if (data.type == 2) { //否则加载 用药提醒
						contexturl = data.url;
					}
				}
				intent.putExtra("content", contexturl);
				mContext.startActivity(intent);
			}
		});

		holder.tv_med_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SimpleBrowserActivity.class);
				intent.putExtra("webview", "Form");
				String contexturl = "";
				// Takes the last type 2 URL in the list, or an empty string if there is none.
				for (TopicItemBean.TopicDataItem.AttachData data : topicDataItem.attachmentList) {
					if (data.type == 2) {
						contexturl = data.url;
					}
				}
				intent.putExtra("content", contexturl);
				mContext.startActivity(intent);
			}
		});

		/****************************** 根据附件图片的数量 计算 九宫格的宽度  *************************/
		if (picList.size() != 0) {
			// Grid width in dp: three or more images use three 80dp columns with two 2dp gaps,
			// which is 244dp. Fewer images use n columns plus one 2dp gap, so one image gives 82dp
			// and two give 162dp. The height of -2 means wrap content.
			if (picList.size() >= 3) {
				w = CommonUtil.dip2px(mContext, 80) * 3 + CommonUtil.dip2px(mContext, 2) * 2;
				holder.gv.setNumColumns(3);
			} else {
				w = CommonUtil.dip2px(mContext, 80) * picList.size() + CommonUtil.dip2px(mContext, 2);
				holder.gv.setNumColumns(picList.size());
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, -2);
			lp.setMargins(0, CommonUtil.dip2px(mContext, 10), 0, 0);
			holder.gv.setLayoutParams(lp);
			holder.gv.setVisibility(View.VISIBLE);
			// A new ImageAdapter is built on each bind, over this post's image list.
			ImageAdapter imageAdapter = new ImageAdapter(mContext, picList);
			holder.gv.setAdapter(imageAdapter);
		} else {
			holder.gv.setVisibility(View.GONE);
		}

		/******************************* 九宫格照片的点击事件 *************************/
		holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the picture viewer at the tapped index, with the whole image list.
				if (picList.size() != 0) {
					jumpPicActivity(position, picList);
				}
			}
		});
		return convertView;
	}

	/**
	 * mContext must be an Activity, since it is cast to apply the fade transition.
	 */
	protected void jumpPicActivity(int position, ArrayList<String> picList) {
		Intent intent = new Intent(mContext, Pic9Activity.class);
		intent.putExtra("position", position);
		intent.putStringArrayListExtra("picList", picList);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * Holds the row's child views so a recycled row can be bound without looking them up again.
	 */
	public class ViewHolder {
		public TextView tv_username;//发帖人名字
		public TextView tv_time;//帖子时间
		public TextView tv_content;//内容
		public TextView tv_help;//帮助
		public TextView tv_ill_case; //病历
		public TextView tv_med_record; //用药提醒
		public TextView tv;//回复
		public LinearLayout ll_iv_container;
		public CircleImageView iv_user;
		public NoScrollGridView gv;
		public LinearLayout ll_link;
		public View view;
	}
}
