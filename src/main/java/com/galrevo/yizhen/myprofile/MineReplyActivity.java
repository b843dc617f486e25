/*
 * Lists replies addressed to the current user in a pull-to-refresh list, paged from the reply list
 * endpoint. Opening the screen first clears the saved push flag and the unread badges on other
 * screens. The first load and pull-down both fetch page 1 and replace lists; pull-up fetches the
 * page held in page and appends. parse owns all changes to lists, page and the adapter and ends
 * the refresh animation on every path. Tapping a reply opens the topic it belongs to.
 */
package com.galrevo.yizhen.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.act.Topic.TopicDetailActivity;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.adapter.myAdapter.TopicReplyAdapter;
import com.galrevo.yizhen.fragment.myprofile.MineFragment;
import com.galrevo.yizhen.model.TopicDetailBean;
import com.galrevo.yizhen.model.TopicReplyBean;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshBase;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;
import com.xfb.user.custom.view.pulltofresh.library.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复我的
 */
public class MineReplyActivity extends myBaseActivity implements
		View.OnClickListener {

	private TopicReplyAdapter adapter;
	private PullToRefreshSwipeListView lv;
	private List<TopicDetailBean.TopicDataItem.ReplyData> lists = new ArrayList<TopicDetailBean.TopicDataItem.ReplyData>();
	private String firstPageUrl; // 第一页数据
	private String uid, token;
	/**
	 * Starts at 2 because the first load fetches page 1; parse sets it back to 2 after each
	 * successful refresh.
	 */
	private int page = 2;
	// true:可以上拉显示更多数据，false:不可以上啦，已经显示全部数据。
	private boolean isMore;
	// 记录第一页的数据
	private String isFirstPageData;
	private ImageView iv_back;
	public static boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_topics2);
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);
		firstPageUrl = "https://api.service.example/yiserver/v3/topic/reply/list"
				+ "?uid=" + uid + "&token=" + token + "&page=1";
		// Saves the push flag as false and hides the reply badges through static views on
		// MainActivity and MineFragment, so those views must already be set when this screen
		// opens.
		AppSetting.saveIsPush(this, false);
		MainActivity.tv_point.setVisibility(View.INVISIBLE);
		MineFragment.tv_reply_account_point.setVisibility(View.GONE);
		MineFragment.tv_reply_account.setVisibility(View.VISIBLE);
		
		initView();
		initEvent();
		initData();
	}

	/**
	 * 界面控件初始化
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		TextView mTVTitle = (TextView) findViewById(R.id.current_activity_text);
		mTVTitle.setText("回复我的");
		ImageView mIVRemind = (ImageView) findViewById(R.id.iv_fragtopic_remind);
		mIVRemind.setVisibility(View.GONE);
		ImageView mIVEditor = (ImageView) findViewById(R.id.iv_fragtopic_editor); // 添加话题按钮
		mIVEditor.setVisibility(View.GONE);
		lv = (PullToRefreshSwipeListView) findViewById(R.id.lv_fragtopic);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.getRefreshableView().setCacheColorHint(0);
		lv.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * 界面事件相应
	 */
	private void initEvent() {
		iv_back.setOnClickListener(this);
		lv.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MineReplyActivity.this,
								TopicDetailActivity.class);
						// A row opens the topic the reply belongs to, using topicId; the clicked
						// position is shifted down by one, so position 1 maps to the first reply.
						intent.putExtra("id", lists.get(position - 1).topicId);
						startActivity(intent);
					}
				});
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				getNewData(true, firstPageUrl);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Example: after a refresh page is 2, so this requests page 2, and a non-empty
				// result moves page to 3.
				String nextPageUrl = "https://api.service.example/yiserver/v3/topic/reply/list"
						+ "?uid=" + uid + "&token=" + token + "&page=" + page;
				getNewData(false, nextPageUrl);
			}
		});
	}

	public void initData() {
		getNewData(true, firstPageUrl); // 拉取第一页数据
	}

	/**
	 * 网络请求
	 * 
	 * @param isRefresh
	 * @param url
	 */
	private void getNewData(final boolean isRefresh, final String url) {
		super.httpGet(url, new RequestCallBack() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.d("VolleyError", arg0.toString());
				// Ends the pull animation on network errors so another pull is possible.
				lv.onRefreshComplete();
			}

			@Override
			public void onResponse(String response) {
				// 解析JSON文件
				parse(isRefresh, response);
			}
		});
	}

	/**
	 * 解析json
	 * 
	 * @param isRefresh
	 *            是否是下拉刷新
	 * @param response
	 */
	private void parse(boolean isRefresh, String response) {
		// An unchanged page-1 response only stops the animation, leaving lists and page untouched.
		if (isRefresh && response.equals(isFirstPageData)) {
			this.lv.onRefreshComplete();
			return;
		}

		TopicReplyBean bean = GsonTools.changeGsonToBean(response,
				TopicReplyBean.class);
		// A failed parse or a non-zero res is logged and returns early without touching lists or
		// page.
		if (bean == null || !"0".equals(bean.res)) {
			Log.e("MineReplyActivity", bean == null ? "null" : bean.res);
			lv.onRefreshComplete();
			return;
		} else if ("0".equals(bean.res)) {
			if (bean != null) {
				// 判断更多
				if (isRefresh) {
					isFirstPageData = response;
					lists.clear();
					lists.addAll(bean.data);
					page = 2;
					isMore = true;
				} else {
					// A null or empty extra page keeps page as it is, so the next pull-up retries
					// the same page.
					if (bean.data == null || bean.data.size() == 0) {
						isMore = false;
						lv.onRefreshComplete();
						return;
					}
					isMore = true;
					page++;
					lists.addAll(bean.data);
				}
				// The adapter wraps lists once; later loads change that same list and only call
				// notifyDataSetChanged.
				if (adapter == null) {
					adapter = new TopicReplyAdapter(this, lists);
					lv.getRefreshableView().setAdapter(adapter);
					this.lv.onRefreshComplete();
				} else {
					adapter.notifyDataSetChanged();
					this.lv.onRefreshComplete();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fragtopic_plate: // 返回
			finish();
			break;
		}
	}
}
