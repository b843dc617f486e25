/*
 * Lists the current user's own topics in a pull-to-refresh list, paged from the personal topics
 * endpoint. The first load and pull-down both fetch page 1 and replace topicList, and pull-up
 * fetches the page held in page and appends to the list. parse is the one place that changes
 * topicList, page, the empty-state view and the adapter, and every path through it ends the
 * refresh animation. Tapping a row opens TopicDetailActivity with that topic's id.
 */
package com.galrevo.yizhen.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.Topic.TopicDetailActivity;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.adapter.myAdapter.FollowedTopicAdapter;
import com.galrevo.yizhen.model.TopicItemBean;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshBase;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;
import com.xfb.user.custom.view.pulltofresh.library.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子
 */
public class MinePostsActivity extends myBaseActivity implements View.OnClickListener {

	private ImageView iv_back; // 返回
	private PullToRefreshSwipeListView lv; // 我的帖子列表

	private FollowedTopicAdapter topicAdapter; // 我的帖子适配器
	private String uid;// 用户ID
	private String token;
	private String firstPageUrl; // 第一页数据
	/**
	 * Text of the last page-1 response, so a refresh that returns identical text is skipped
	 * without parsing. It starts as an empty string.
	 */
	private String isFirstPageData = ""; // 缓存第一页数据
	private List<TopicItemBean.TopicDataItem> topicList = new ArrayList<TopicItemBean.TopicDataItem>(); // 我的帖子类表数据
	/**
	 * Next page to request on pull-up: parse sets it to 2 after a refresh and adds one after each
	 * non-empty extra page.
	 */
	private int page = 1; // 当前页帖子页数
	private boolean isMore;
	/**
	 * Empty-state view, shown only when page 1 comes back with no topics.
	 */
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_topics2);
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);
		firstPageUrl = "https://api.service.example/yiserver/v3/personal/topics"
				+ "?uid=" + uid + "&token=" + token + "&page=1";
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate); // 返回按钮
		iv_back.setImageResource(R.drawable.back3);
		TextView tv_title = (TextView) findViewById(R.id.current_activity_text); // 页面标题
		tv_title.setText("我的帖子");
		ImageView iv_remind = (ImageView) findViewById(R.id.iv_fragtopic_remind);
		iv_remind.setVisibility(View.GONE);
		ImageView iv_editor = (ImageView) findViewById(R.id.iv_fragtopic_editor);
		iv_editor.setVisibility(View.GONE);
		ll = (LinearLayout) findViewById(R.id.ll);
		lv = (PullToRefreshSwipeListView) findViewById(R.id.lv_fragtopic); //帖子列表
		lv.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initEvent() {
		iv_back.setOnClickListener(this);// 返回
		lv.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MinePostsActivity.this,
								TopicDetailActivity.class);// 跳转话题详情界面
						// The clicked position is shifted down by one before indexing topicList,
						// so position 1 opens the first topic.
						intent.putExtra("id", topicList.get(position - 1).id);// 将点击ID传递到详情界面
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
				// Example: right after a refresh page is 2, so this requests page 2; if that page
				// returns items, page becomes 3.
				String nextPageUrl = "https://api.service.example/yiserver/v3/personal/topics"
						+ "?uid=" + uid + "&token=" + token + "&page=" + page;
				getNewData(false, nextPageUrl);
			}
		});
	}

	public void initData() {
		getNewData(true, firstPageUrl);
		
	}

	/**
	 * 拉去当前页数据
	 * @param isRefresh 上拉还是下拉
	 * @param more 上拉更多的URL
	 */
	private void getNewData(final boolean isRefresh, final String more) {
		super.httpGet(more, new RequestCallBack() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.d("VolleyError", arg0.toString());
				// Ends the pull animation on network errors so the list can be pulled again.
				lv.onRefreshComplete();
			}

			@Override
			public void onResponse(String response) {
				parse(isRefresh, response);
			}
		});
	}

	/**
	 * 解析获取到的json数据
	 * @param isRefresh 下拉刷新
	 * @param response Json字符串数据
	 */
	private void parse(boolean isRefresh, String response) {
		// An unchanged page 1 only stops the animation; the list and page stay as they are.
		if (isRefresh && response.equals(isFirstPageData)) { // 第一页数据未变化
			lv.onRefreshComplete();
			return;
		}
		TopicItemBean bean = GsonTools.changeGsonToBean(response,
				TopicItemBean.class);

		if (bean == null) {
			lv.onRefreshComplete();
			return;
		}
		if (!"0".equals(bean.res)) {
			Log.e("MinePostsActivity", bean.res);
			lv.onRefreshComplete();
			return;
		} else if ("0".equals(bean.res)) {

			if (bean != null) {
				CommonUtil.formatDate();
				if (isRefresh) {
					// The page-1 text is kept in memory for the check above and also saved through
					// AppSetting.saveTopicData.
					isFirstPageData = response;
					topicList.clear();
					topicList.addAll(bean.data);
					if (bean.data.size() == 0) {
						ll.setVisibility(View.VISIBLE);
					} else {
						ll.setVisibility(View.GONE);
					}
					AppSetting.saveTopicData(this, response);
					page = 2;
					isMore = true;
				} else {
					// A null or empty extra page leaves page unchanged, so the next pull-up asks
					// for the same page again.
					if (bean.data != null && bean.data.size() != 0) {
						isMore = true;
						page++;
						topicList.addAll(bean.data); // 加载更多
					} else {
						isMore = false;
						lv.onRefreshComplete();
						return;
					}
				}

				// The adapter is created once over topicList; later loads change that same list
				// and only notify the adapter.
				if (topicAdapter == null) { // 第一次加载
					topicAdapter = new FollowedTopicAdapter(this, topicList);
					lv.getRefreshableView().setAdapter(topicAdapter);
					lv.onRefreshComplete();
				} else {
					topicAdapter.notifyDataSetChanged();
					lv.onRefreshComplete(); // 加载成功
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
		default:
			break;
		}
	}
}
