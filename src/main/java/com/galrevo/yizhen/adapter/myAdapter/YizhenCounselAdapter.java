/*
 * Backs a consultation chat list with five row layouts: one for the other side and four for the
 * user's own entries (text, image and two record-style cards). getItemViewType maps each bean's
 * fromMe flag and type to a view-type constant, and getView hands off to the matching inflater,
 * which creates or reuses a ViewHolder and binds that bean. After binding, getView compares each
 * row's createTime with the previous row's to decide whether the timestamp shows. The adapter
 * holds the caller's list, and addItemNotifiChange appends to it and refreshes the list.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.model.GlideRoundTransform;
import com.galrevo.yizhen.model.YizhenCounselBean;
import com.galrevo.yizhen.myltr.YizhenImagePagerActivity;
import com.galrevo.yizhen.myprofile.SimpleBrowserActivity;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.util.AppSetting;
import com.bumptech.glide.Glide;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;

import java.util.List;

public class YizhenCounselAdapter extends BaseAdapter {
	private PullToRefreshSwipeListView lv;
	private Context mContext;
	private List<YizhenCounselBean.CounselBean> list;
	/**
	 * View-type constants must stay the distinct values 0 to 4, because ListView requires each
	 * type to be below getViewTypeCount.
	 */
	private final int DOCTOR = 0;
	private final int ME_MESSAGE = 1;
	private final int ME_IAMGE = 2;
	private final int ME_MED_Ele_RECORD =3;
	private final int ME_MED_FORM =4;

	/**
	 * Stores the caller's list reference, so later additions through addItemNotifiChange also show
	 * up in the caller's list.
	 */
	public YizhenCounselAdapter(Context mContext,
			List<YizhenCounselBean.CounselBean> list,
			PullToRefreshSwipeListView lv) {
		this.mContext = mContext;
		this.list = list;
		this.lv = lv;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return (0 to 4); a larger
		// type would break view recycling.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the user's own beans are split by type: 0 text, 1 image, 2 form card, 3 record
		// card. Any bean not from the user, or one of the user's beans with another type, falls
		// through to DOCTOR.
		YizhenCounselBean.CounselBean bean = list.get(position);
		if (bean.fromMe) {
			if (bean.type == 0) {
				return ME_MESSAGE;
			} else if (bean.type ==1) {
				return ME_IAMGE;
			}else if(bean.type ==2){
				return ME_MED_FORM;
			}else if(bean.type ==3){
				return ME_MED_Ele_RECORD;
			}
		}
		return DOCTOR;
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
		// Each inflater receives only convertViews of its own type from ListView, so the tag it
		// casts back is always a holder it created itself.
		int type = getItemViewType(position);
		switch (type) {
		case DOCTOR:
			convertView = getDoctorView(position, convertView);
			break;
		case ME_MESSAGE:
			convertView = getMessageView(position, convertView);
			break;
		case ME_IAMGE:
			convertView = getImageView(position, convertView);
			break;
		case ME_MED_FORM:
			convertView = getFormView(position, convertView);
			break;
		case ME_MED_Ele_RECORD:
			convertView = getEleRecordView(position, convertView);
			break;
		}
		// The first row has no previous message to compare with, so its timestamp is always shown.
		if (position == 0) {
			String createTime = list.get(position).createTime;
			convertView.findViewById(R.id.tv_time).setVisibility(View.VISIBLE);
		}
		// Both createTime strings are parsed as longs. For example, 1000 then 250000 gives a gap
		// of 249000, under 300000, so the time is hidden (INVISIBLE keeps its space). 1000 then
		// 400000 gives 399000, so it is shown. The else branch matters because a recycled row may
		// arrive with its time hidden.
		if (position > 0) {
			String timebefore = list.get(position - 1).createTime;
			String timeafter = list.get(position).createTime;
			Long longbefore = Long.parseLong(timebefore);
			Long longafter = Long.parseLong(timeafter);
			if (longafter - longbefore < 300000) {
				convertView.findViewById(R.id.tv_time).setVisibility(
						View.INVISIBLE);
			} else {
				convertView.findViewById(R.id.tv_time).setVisibility(
						View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Other-side text row: inflates the layout only when no recycled view exists, caches its two
	 * text views in the holder, and then binds the time and content on every call.
	 */
	private View getDoctorView(int position, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.listview_item_doctor,
					null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_context = (TextView) convertView
					.findViewById(R.id.tv_context);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YizhenCounselBean.CounselBean bean = list.get(position);
		holder.tv_time.setText(CommonUtil.getFormatDate(bean.createTime));
		holder.tv_context.setText(bean.content);
		return convertView;
	}

	private View getMessageView(int position, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.listview_item_me,
					null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_context = (TextView) convertView
					.findViewById(R.id.tv_context);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YizhenCounselBean.CounselBean bean = list.get(position);
		holder.tv_time.setText(CommonUtil.getFormatDate(bean.createTime));
		holder.tv_context.setText(bean.content);
		// The avatar on the user's own rows comes from AppSetting.getPicture rather than from the
		// bean. default_avatar shows while it loads and if loading fails.
		Glide.with(mContext)
				.load(AppSetting.getPicture(mContext)).asBitmap()
				.centerCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
				.into(holder.iv_head);
		return convertView;
	}

	private View getImageView(int position, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.listview_item_image,
					null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_context = (ImageView) convertView
					.findViewById(R.id.iv_context);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The bean is final so the click listener can capture it. The listener is replaced on each
		// bind, so a recycled row opens the image of the bean now in that position.
		final YizhenCounselBean.CounselBean bean = list.get(position);
		holder.iv_context.setOnClickListener(new View.OnClickListener() {
			Intent intent;

			@Override
			public void onClick(View v) {
				// For image rows bean.content is used as the picture source, passed as "pic" along
				// with a flag marking the consultation screen as origin. The cast to Activity
				// needs the adapter to have been built with an Activity context.
				intent = new Intent(mContext, YizhenImagePagerActivity.class);
				intent.putExtra("pic", bean.content);
				intent.putExtra("isFromCounsel", true);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
		holder.tv_time.setText(CommonUtil.getFormatDate(bean.createTime));
		Glide.with(mContext).load(AppSetting.getPicture(mContext))
				.centerCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
				.into(holder.iv_head);
		// Loads the message image itself from bean.content with a rounding transform of 5.
		// yulantu_3 shows while loading and yulantu_5 on error.
		Glide.with(mContext).load(bean.content).asBitmap()
				.transform(new GlideRoundTransform(mContext, 5))
				.placeholder(R.drawable.yulantu_3).error(R.drawable.yulantu_5)
				.into(holder.iv_context);

		return convertView;
	}
	
	/**
	 * Card row for type 3: the whole ll_context area is clickable and opens SimpleBrowserActivity
	 * with the bean's content and a "webview" mode string.
	 */
	private View getEleRecordView(int position, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.listview_item_me_medrecord,
					null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ll_context = (LinearLayout) convertView
					.findViewById(R.id.ll_context);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final YizhenCounselBean.CounselBean bean = list.get(position);
		holder.ll_context.setOnClickListener(new View.OnClickListener() {
			Intent intent;

			@Override
			public void onClick(View v) {
				intent = new Intent(mContext, SimpleBrowserActivity.class);
				intent.putExtra("webview", "Form");
				intent.putExtra("content",bean.content);
				mContext.startActivity(intent);
			}
		});
		holder.tv_time.setText(CommonUtil.getFormatDate(bean.createTime));
		Glide.with(mContext).load(AppSetting.getPicture(mContext)).asBitmap()
				.centerCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
				.into(holder.iv_head);
		return convertView;
	}
	
	
	/**
	 * Card row for type 2. It follows the same pattern as getEleRecordView but inflates its own
	 * layout and sends its own "webview" string.
	 */
	private View getFormView(int position, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.listview_item_me_med_form,
					null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ll_context = (LinearLayout) convertView
					.findViewById(R.id.ll_context);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final YizhenCounselBean.CounselBean bean = list.get(position);
		holder.ll_context.setOnClickListener(new View.OnClickListener() {
			Intent intent;
			
			@Override
			public void onClick(View v) {
				intent = new Intent(mContext, SimpleBrowserActivity.class);
				intent.putExtra("webview", "EleRecord");
				intent.putExtra("content",bean.content);
				mContext.startActivity(intent);
			}
		});
		holder.tv_time.setText(CommonUtil.getFormatDate(bean.createTime));
		Glide.with(mContext).load(AppSetting.getPicture(mContext)).asBitmap()
				.centerCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
				.into(holder.iv_head);
		return convertView;
	}

	/**
	 * One holder class serves all five layouts. Each inflater fills only the fields its layout
	 * contains, so the other fields stay null for that row type.
	 */
	public class ViewHolder {
		public TextView tv_context;
		public ImageView iv_head;
		public ImageView iv_context;
		public TextView tv_time;
		public LinearLayout ll_context;
	}

	/**
	 * Appends to the shared list and triggers a rebind. The new row's timestamp visibility is
	 * decided against the previous last item.
	 */
	public void addItemNotifiChange(YizhenCounselBean.CounselBean bean) {
		list.add(bean);
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
