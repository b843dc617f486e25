/*
 * Binds topic replies to list rows, reusing rows through a ViewHolder tag, and isEnabled turns off
 * row selection. Each row shows the time, avatar, author name and content, with any quoted reply
 * appended and greyed. The first row also shows a reply icon, and the last row hides its divider.
 * Tapping a row's reply control sends a GET through httpGet to a task-completion check. When that
 * returns res "0", the reply screen opens if data is true; otherwise the hosting
 * TopicDetailActivity is asked to show its dialog. httpGet handles res "102" by sending the user
 * to LoginActivity, and passes every other parsed response, and every network error, to the
 * caller's callback.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import com.galrevo.yizhen.act.Topic.TopicDetailActivity;
import com.galrevo.yizhen.act.Topic.TopicReplyActivity;
import com.galrevo.yizhen.model.TopicDetailBean;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.tools.VolleySingleton;
import com.galrevo.yizhen.util.AppSetting;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailAdapter extends BaseAdapter {

	protected class ViewHolder {
		public TextView tv_reply;
		public TextView tv_content;
		public ImageView iv_user;
		public View view;
		public TextView tv_username;
		public TextView tv_time;
		public Button btn_reply_icon;
	}

	private Context mContext;
	private List<TopicDetailBean.TopicDataItem.ReplyData> replyList;
	/**
	 * The shared Volley queue, obtained in the constructor; httpGet adds every request to it.
	 */
	private VolleySingleton mVolleySingleton;

	public TopicDetailAdapter(Context context, List<TopicDetailBean.TopicDataItem.ReplyData> list) {
		mVolleySingleton = VolleySingleton.getVolleySingleton(context);
		mContext = context;
		replyList = list;
	}

	@Override
	public int getCount() {
		// A null or empty list yields 0 rows, so the list shows nothing instead of failing.
		return replyList != null && replyList.size() != 0 ? replyList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise List.get throws for an out-of-range
		// position.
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
			convertView = View.inflate(mContext, R.layout.item_topic_detail, null);
			holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.iv_user = (ImageView) convertView.findViewById(R.id.iv_user);
			holder.btn_reply_icon = (Button) convertView.findViewById(R.id.btn_reply_icon);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.view = (View) convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TopicDetailBean.TopicDataItem.ReplyData replyData = replyList.get(position);
		int count = getCount() -1;
		// the divider is hidden on the last item
		if(position != getCount() - 1){
			holder.view.setVisibility(View.VISIBLE);
		}else{
			holder.view.setVisibility(View.INVISIBLE);
		}
		holder.tv_time.setText(CommonUtil.getFormatDate(replyData.createTime));
		// The listener is replaced on every bind, so the captured replyData always matches the
		// row's current position.
		holder.tv_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Token and uid are read when the tap happens, so the request carries the login
				// state current at that moment.
				httpGet("https://api.company.example/yiserver/v3/task/isCPITaskCompleted?" + "token=" + AppSetting.getToken(mContext) + "&uid=" + AppSetting.getUid(mContext), new RequestCallBack() {
					
					@Override
					public void onResponse(String response) {
						JSONObject json;
						try {
							json = new JSONObject(response);
							String res = json.getString("res");
							// getBoolean throws if "data" is missing or not a boolean; the catch
							// below then swallows it and the tap does nothing.
							boolean data = json.getBoolean("data");
							if("0".equals(res)){
								// The false branch casts mContext to TopicDetailActivity, so
								// reaching it requires the adapter to have been built with that
								// activity as its context.
								if(data){
									Intent intent = new Intent(mContext, TopicReplyActivity.class);
									intent.putExtra("topicId", replyData.topicId);
									intent.putExtra("replyId", replyData.id);
									intent.putExtra("name", replyData.creatorName);
									mContext.startActivity(intent);
								}else{
									((TopicDetailActivity)mContext).showDialogInfo();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// A network failure produces no visible result for the tap.
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
				
			}
			
		});
		// Only the first reply shows the reply icon, and every other row hides it explicitly
		// because rows are reused.
		if (position == 0) {
			holder.btn_reply_icon.setVisibility(View.VISIBLE);
		} else {
			holder.btn_reply_icon.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(replyData.creatorAvatar, holder.iv_user, ImApp.personOptions);
		holder.tv_username.setText(replyData.creatorName);
		// With no quote author, only the reply's own content is shown.
		if (TextUtils.isEmpty(replyData.quoteCreator)) {
			holder.tv_content.setText(replyData.content);
		} else {
			// For content "ok", author "A" and quote "why", str is "ok  ||A:why". The span starts
			// at indexOf("||"), which is 4, and greys "||A:why". If the content itself contains
			// "||", the grey starts at that earlier match. SPAN_EXCLUSIVE_INCLUSIVE also colours
			// any text later appended at the end.
			String str = replyData.content + "  ||" + replyData.quoteCreator + ":" + replyData.quoteContent;
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			 style.setSpan(new ForegroundColorSpan(Color.parseColor("#b4b4b4")),
			 str.indexOf("||"), str.length(),
			 Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.tv_content.setText(style);
		}

		return convertView;
	}

	/**
	 * Builds a standalone row with no reuse. Its reply control opens TopicReplyActivity directly,
	 * without the task check that getView performs.
	 */
	private View getListInfo(int position) {
		View view = View.inflate(mContext, R.layout.item_topic_detail, null);
		TextView tv_reply = (TextView) view.findViewById(R.id.tv_reply);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
		ImageView iv_user = (ImageView) view.findViewById(R.id.iv_user);
		Button btn_reply_icon = (Button) view.findViewById(R.id.btn_reply_icon);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		Typeface.createFromAsset(mContext.getAssets(), "fonts/SourceHanSansCN-Light.otf");
		final TopicDetailBean.TopicDataItem.ReplyData replyData = replyList.get(position);
		tv_time.setText(CommonUtil.getFormatDate(replyData.createTime));
		tv_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, TopicReplyActivity.class);
				intent.putExtra("topicId", replyData.topicId);
				intent.putExtra("replyId", replyData.id);
				intent.putExtra("name", replyData.creatorName);
				mContext.startActivity(intent);
			}
		});
		if (position == 0) {
			btn_reply_icon.setVisibility(View.VISIBLE);
		} else {
			btn_reply_icon.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(replyData.creatorAvatar, iv_user, ImApp.personOptions);
		tv_username.setText(replyData.creatorName);
		if (TextUtils.isEmpty(replyData.quoteCreator)) {
			tv_content.setText(replyData.content);
		} else {
			String str = replyData.content + "  ||" + replyData.quoteCreator + ":" + replyData.quoteContent;
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			style.setSpan(new ForegroundColorSpan(R.color.grey), str.indexOf(replyData.quoteCreator + ":"), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			tv_content.setText(style);
		}
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so the list delivers no item clicks or selection; taps reach only
		// child listeners such as tv_reply.
		return false;
	}
	/**
	 * get的请求
	 * @param url 地址
	 */
	public void httpGet(String url, final RequestCallBack callback){
		// For a null or empty url nothing is queued and neither callback ever fires.
		if(!TextUtils.isEmpty(url)){
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					try {
						JSONObject jsonObject = new JSONObject(s);
						String res = jsonObject.getString("res");
						// Res "102" is handled here: a toast is shown, LoginActivity is started,
						// and the caller's callback is not invoked.
						if("102".equals(res)){
							Toast.makeText(mContext, "登陆过期，请你重新登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(mContext, LoginActivity.class);
							mContext.startActivity(intent);
						}else{
							callback.onResponse(s);
						}
					} catch (JSONException e) {
						// A body that is not JSON, or has no "res", reaches neither callback.
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// Network errors are passed to the caller unchanged.
					callback.onErrorResponse(volleyError);
				}
			});
			mVolleySingleton.addToRequestQueue(stringRequest);
		}
	}

}
