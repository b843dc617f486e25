/*
 * Shows the user's profile page with counts for score, collections, posts and replies. initView
 * finds the views and wires six rows to onClick, which opens one activity per row. Each onStart
 * requests fresh statistics by uid and token. On a result code of "0", parse fills in the counts,
 * the name and the avatar and caches them through AppSetting. onStart also uses stored push
 * settings to choose between the reply count and an unread-push badge.
 */
package com.galrevo.yizhen.fragment.myprofile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.model.Mineinfo;
import com.galrevo.yizhen.myprofile.MineCollectActivity;
import com.galrevo.yizhen.myprofile.MinePostsActivity;
import com.galrevo.yizhen.myprofile.MineReplyActivity;
import com.galrevo.yizhen.myprofile.MineScorseActivity;
import com.galrevo.yizhen.myprofile.MineSettingActivity;
import com.galrevo.yizhen.myprofile.MyInfoActivity;
import com.galrevo.yizhen.tools.MyBaseFragment;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.bumptech.glide.Glide;

public class MineFragment extends MyBaseFragment implements View.OnClickListener {
	/*
	 * 请求当前用户统计信息列表
	 */
	private Context mContext;
	private View view;
	private TextView tv_my_name;
	private TextView tv_myscores_account;
	private TextView tv_mycollect_account;
	private TextView tv_mypost_account;
	/**
	 * Static, so these hold the views from the most recently inflated instance and can be reached
	 * without a reference to the fragment.
	 */
	public static TextView tv_reply_account;
	public static TextView tv_reply_account_point;
	private ImageView iv_my_pic;
	private TextView tv_my_name_default;
	private View mine_myinfo;
	private View mine_myscorse;
	private View mine_mycollect;
	private View mine_myposts;
	private View mine_myreply;
	private View mine_mysetting;
	/**
	 * updateView resets both flags to false.
	 */
	public static Boolean isUpdated = false;
	public static Boolean isPictureUpdated = false;
	private String picture;
	private String avatar;

	@Override
	public View initView(LayoutInflater inflater) {
		Log.e("MineFragment", "MineFragment");
		mContext = getActivity();
		view = inflater.inflate(R.layout.fragment_profile, null);
		// 初始化
		ImageView iv_fragtopic_editor = (ImageView) view
				.findViewById(R.id.iv_fragtopic_editor);
		ImageView iv_fragtopic_plate = (ImageView) view
				.findViewById(R.id.iv_fragtopic_plate);
		ImageView iv_fragtopic_remind = (ImageView) view
				.findViewById(R.id.iv_fragtopic_remind);
		TextView current_activity_text = (TextView) view
				.findViewById(R.id.current_activity_text);
		// The shared header's icons are hidden and its title is set for this page.
		iv_fragtopic_editor.setVisibility(View.INVISIBLE);
		iv_fragtopic_plate.setVisibility(View.INVISIBLE);
		iv_fragtopic_remind.setVisibility(View.INVISIBLE);
		current_activity_text.setText("我的");
		mine_myinfo = view.findViewById(R.id.mine_myinfo);
		iv_my_pic = (ImageView) view.findViewById(R.id.iv_my_pic);
		tv_my_name = (TextView) view.findViewById(R.id.tv_my_name);
		mine_myscorse = view.findViewById(R.id.mine_myscorse);
		tv_myscores_account = (TextView) view
				.findViewById(R.id.tv_myscores_account);
		mine_mycollect = view.findViewById(R.id.mine_mycollect);
		tv_mycollect_account = (TextView) view
				.findViewById(R.id.tv_mycollect_account);
		mine_myposts = view.findViewById(R.id.mine_myposts);
		tv_mypost_account = (TextView) view
				.findViewById(R.id.tv_mypost_account);
		mine_myreply = view.findViewById(R.id.mine_myreply);
		tv_reply_account = (TextView) view.findViewById(R.id.tv_reply_account);
		tv_reply_account_point = (TextView) view
				.findViewById(R.id.tv_reply_account_point);
		mine_mysetting = view.findViewById(R.id.mine_mysetting);
		tv_my_name_default = (TextView) view
				.findViewById(R.id.tv_my_name_default);
		// Runs after every row field has been found, because initEvent sets listeners on those
		// fields.
		initEvent();
		return view;
	}

	private void initEvent() {
		mine_myinfo.setOnClickListener(this);
		mine_myscorse.setOnClickListener(this);
		mine_mycollect.setOnClickListener(this);
		mine_myposts.setOnClickListener(this);
		mine_myreply.setOnClickListener(this);
		mine_mysetting.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	private void getLocalData() {
		tv_myscores_account
				.setText(AppSetting.getScoresAccount(mContext) + "");
		tv_mycollect_account.setText(AppSetting.getCollectAccount(mContext)
				+ "");
		tv_mypost_account.setText(AppSetting.getPostAccount(mContext) + "");
		tv_reply_account.setText(AppSetting.getReplyAccount(mContext) + "");
		picture = AppSetting.getPicture(mContext);

	}

	/*
	 * 请求数据
	 */
	private void getNewData() {
		// The query carries the uid and token stored in AppSetting, and a successful response goes
		// to parse. onErrorResponse does nothing, so on failure the views keep whatever they
		// showed before.
		httpGet("https://api.service.example/yiserver/v3/personal/mine/statistics?uid="
				+ AppSetting.getUid(mContext)
				+ "&token="
				+ AppSetting.getToken(mContext), new RequestCallBack() {

			@Override
			public void onResponse(String arg0) {
				Log.e("MineFragment_argo", arg0);
				parse(arg0);

			}

			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		});
	}

	private void parse(String arg0) {
		try {
			// Any exception here, including from a null data or avatar, is caught and printed.
			// Views already set before the exception keep their new values.
			Mineinfo data = GsonTools.changeGsonToBean(arg0, Mineinfo.class);
			// Only the result code "0" updates the page; any other code changes nothing.
			if ("0".equals(data.res)) {
				tv_mycollect_account.setText(data.data.collectAmount + "");
				tv_myscores_account.setText(data.data.score + "");
				tv_mypost_account.setText(data.data.topicAmount + "");
				// A null or empty nickname hides the name. tv_my_name_default is hidden only when
				// there is a name, and this branch does not show it again.
				if (TextUtils.isEmpty(data.data.nickname)) {
					// 名字为空时隐藏tv_my_name
					tv_my_name.setVisibility(View.INVISIBLE);
				} else {
					// 设置名字
					tv_my_name.setVisibility(View.VISIBLE);
					tv_my_name.setText(data.data.nickname);
					tv_my_name_default.setVisibility(View.INVISIBLE);
				}
				tv_reply_account.setText(data.data.replyAmount + "");
				// 以下是缓存本地的记录
				AppSetting.saveScoresAccount(mContext, data.data.score);
				AppSetting.saveCollectAccount(mContext, data.data.collectAmount);
				AppSetting.savePostAccount(mContext, data.data.topicAmount);
				AppSetting.saveReplyAccount(mContext, data.data.replyAmount);
				AppSetting.savePicture(mContext, data.data.avatar);

				// Only the part before the first "@" is loaded, so "a.jpg@100w" loads "a.jpg". The
				// full string is the one cached and kept in avatar.
				String[] split = data.data.avatar.split("@");
				Glide.with(mContext).load(split[0]).asBitmap().centerCrop()
						.placeholder(R.drawable.default_avatar)
						.error(R.drawable.default_avatar).into(iv_my_pic);
				avatar = data.data.avatar;
				Log.e("avatar", avatar);
				Log.e("picture", picture);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateView() {
		if (isUpdated) {
			isUpdated = false;
		}
		if (isPictureUpdated) {
			isPictureUpdated = false;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.mine_myinfo:
			intent = new Intent(mContext, MyInfoActivity.class);
			// Passes the full avatar string, which is null until a parse has succeeded.
			intent.putExtra("image", avatar);
			startActivity(intent);

			break;
		case R.id.mine_myscorse:
			intent = new Intent(mContext, MineScorseActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_mycollect:
			intent = new Intent(mContext, MineCollectActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_myposts:
			intent = new Intent(mContext, MinePostsActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_myreply:
			intent = new Intent(mContext, MineReplyActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_mysetting:
			intent = new Intent(mContext, MineSettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The statistics are requested again every time the fragment starts, not only on first
		// creation.
		getNewData();
		boolean receiverFlag = AppSetting.getReceiverFlag(mContext);
		// When the receiver flag is true, the visibility of the reply count and the badge is left
		// unchanged.
		if (!receiverFlag) {
			boolean isPush = AppSetting.getIsPush(mContext);
			int amountPush = AppSetting.getAmountPush(mContext);
			// With push on and an amount of 3, the reply count is hidden and the badge shows "3".
			// With push off or an amount of 0, the badge is hidden and the count is shown.
			if (isPush && amountPush != 0) {
				tv_reply_account.setVisibility(View.GONE);
				tv_reply_account_point.setVisibility(View.VISIBLE);
				tv_reply_account_point.setText(amountPush + "");
			} else {
				tv_reply_account_point.setVisibility(View.GONE);
				tv_reply_account.setVisibility(View.VISIBLE);
			}
		}

	}
}
