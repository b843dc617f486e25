/*
 * Shows the signed-in user's collected topics in a pull-to-refresh list where each row can be
 * swiped to reveal a delete button. initView reads the token and uid from AppSetting, builds the
 * page-1 URL and wires the listeners; initData and each pull fetch a page through getNewData.
 * Every reply goes through parse, which fills topicList behind topicAdapter and toggles between
 * the list and the empty hint ll. A reply whose data is null is accepted and treated as an empty
 * page. Deleting posts a cancel request and removes the row locally when res is "0".
 */
package com.galrevo.yizhen.fragment.myprofile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.Topic.TopicDetailActivity;
import com.galrevo.yizhen.adapter.myAdapter.FollowedTopicAdapter;
import com.galrevo.yizhen.model.TopicItemBean;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.tools.MyBaseFragment;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshBase;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;
import com.xfb.user.custom.view.pulltofresh.library.swipemenu.SwipeMenu;
import com.xfb.user.custom.view.pulltofresh.library.swipemenu.SwipeMenuCreator;
import com.xfb.user.custom.view.pulltofresh.library.swipemenu.SwipeMenuItem;
import com.xfb.user.custom.view.pulltofresh.library.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MinePostsFragment2 extends MyBaseFragment {

	private FragmentActivity activity;
	private PullToRefreshSwipeListView lv;
	private FollowedTopicAdapter topicAdapter;
	private LinearLayout ll;
	private String token;
	private String uid;
	private String firstPageUrl;
	/**
	 * Raw body of the last page-1 reply; an identical later page-1 reply is skipped by parse.
	 */
	private String isFirstPageData = "";
	/**
	 * Backing list shared with topicAdapter; changes are made in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<TopicItemBean.TopicDataItem> topicList = new ArrayList<>();
	/**
	 * Next page for pull-up: 2 after a page-1 load, then incremented after each non-empty later
	 * page.
	 */
	private int page;
	private boolean isMore;

	@Override
	public View initView(LayoutInflater inflater) {
		activity = getActivity();
		// Token and uid are read once, so later URLs and delete parameters reuse these values.
		token = AppSetting.getToken(activity);
		uid = AppSetting.getUid(activity);
		firstPageUrl = "https://api.server.example/yiserver/v3/personal/collects/topic" + "?uid=" + uid
				+ "&token=" + token + "&page=1";
		View view = View.inflate(activity, R.layout.fragment_topics2, null);
		view.findViewById(R.id.main1).setVisibility(View.GONE);
		lv = (PullToRefreshSwipeListView) view.findViewById(R.id.lv_fragtopic);
		ll = (LinearLayout) view.findViewById(R.id.ll); // 提示没有收藏内容的界面

		// Pull-up loads the next page; page 1 is fetched by initData.
		lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lv.getRefreshableView().setCacheColorHint(0);
		lv.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);

		// initMenu and initEvent need lv, so they run after the lookup.
		initMenu();

		initEvent();
		return view;
	}

	/**
	 * Each row gets a single red delete item, 110 dp wide in pixels via CommonUtil.dip2px.
	 */
	private void initMenu() {
		// only delete
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
								0x25)));
				deleteItem.setWidth(CommonUtil.dip2px(activity, 110));
				deleteItem.setIcon(R.drawable.ic_delete);// 图标
				menu.addMenuItem(deleteItem);
			}
		};

		lv.getRefreshableView().setMenuCreator(creator);
	}

	private void initEvent() {
		// 设置上拉刷新、下拉刷新的监听器
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				getNewData(true, firstPageUrl);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// page already holds the next page number from parse; ispull becomes true before
				// the callback runs, so parse stops changing visibility.
				String more = "https://api.server.example/yiserver/v3/personal/collects/topic" + "?uid=" + uid
						+ "&token=" + token + "&page=" + page;
				getNewData(false, more);
				ispull = true;
			}

		});
		lv.getRefreshableView().setOnMenuItemClickListener(
				new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// 删除收藏
						removeTopic(position);
					}
				});
		lv.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(activity,
								TopicDetailActivity.class);
						// The tapped position minus one indexes topicList, treating row 0 as a
						// non-data row; only the topic id is passed to the detail screen.
						intent.putExtra("id",
								topicList.get(position - 1).id);
						startActivity(intent);
					}
				});
	}

	// 删除收藏的话题
	private void removeTopic(final int position) {
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("uid", uid);
		// The entry is read at the menu position without an offset; the id goes into the request
		// path and token and uid go as POST parameters.
		TopicItemBean.TopicDataItem topicDataItem = topicList.get(position);
		int topicId = topicDataItem.id;
		String url = "https://api.server.example/yiserver/v3/topic/" + topicId + "/cancelCollect";
		httpPost(url, params, new RequestCallBack() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String res = obj.getString("res");
					if ("0".equals(res)) {
						Toast.makeText(getActivity(), "已删除", Toast.LENGTH_SHORT)
								.show();
						// Removal uses the same position, so it must still point at the same topic
						// when the reply arrives.
						topicList.remove(position);
						topicAdapter.notifyDataSetChanged();
						// Removing the last topic swaps the list for the empty hint.
						if (topicList.size() == 0) {
							lv.setVisibility(View.GONE);
							ll.setVisibility(View.VISIBLE);
						}
					} else {
						// A res other than "0" is only logged; no toast appears and the row stays.
						Log.e("MinePostsFragment2", res);
					}
				} catch (JSONException e) {
					// A body that is not JSON or lacks res shows a failed-delete toast.
					e.printStackTrace();
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void initData() {
		// Loads page 1 as a refresh, resetting page to 2.
		getNewData(true, firstPageUrl);
	}

	private void getNewData(final boolean isRefresh, String more) {
		httpGet(more, new RequestCallBack() {
			
			@Override
			public void onResponse(String response) {
				parse(isRefresh, response);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed GET only stops the refresh indicator, with no message.
				lv.onRefreshComplete();
			}
		}); 
	}

	// 判断是否上拉加载过
	private boolean ispull = false;

	/**
	 * 解析数据，若已是第一页数据的最新数据，则取消刷新； 若本地没有最新数据，则赋值；
	 * 
	 * @param isRefresh
	 *            刷新标识
	 * @param response
	 *            网络返回的数据
	 */
	private void parse(boolean isRefresh, String response) {
		// An unchanged page-1 reply only ends the refresh indicator.
		if (isRefresh && response.equals(isFirstPageData)) {
			lv.onRefreshComplete();
			return;
		}
		TopicItemBean tibean = GsonTools.changeGsonToBean(response,
				TopicItemBean.class);
		// A null bean or a res other than "0" is logged and ends the refresh; a null data field
		// passes here and is handled below as empty.
		if (tibean == null || !"0".equals(tibean.res)) {
			Log.e("MinePostsFragment2", tibean == null ? "null" : String.valueOf(tibean.res));
			lv.onRefreshComplete();
			return;
		}
		if ("0".equals(tibean.res) && tibean != null) {
			if (ispull == false) {
				// Before any pull-up, null or empty data shows the empty hint instead of the list.
				if (tibean.data == null || tibean.data.size() == 0) {
					ll.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				} else {
					ll.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
			}
			if (isRefresh) {
				isFirstPageData = response;
				topicList.clear();
				// The guard lets a refresh with null data clear the list while still storing the
				// body and resetting page to 2.
				if (tibean.data != null) {
					topicList.addAll(tibean.data);
				}
				AppSetting.saveTopicData(activity, response);
				page = 2;
				isMore = true;
			} else {
				// An empty later page keeps page unchanged, so the next pull-up requests the same
				// page again.
				if (tibean.data == null || tibean.data.size() == 0) {
					isMore = false;
					lv.onRefreshComplete();
					return;
				} else {
					isMore = true;
					// Example: page 3 returns five topics, they are appended and page becomes 4.
					page++;
					topicList.addAll(tibean.data);
				}
			}
			// The adapter is built once on the first successful parse and bound to topicList;
			// later replies just notify it, and both paths end the refresh indicator.
			if (topicAdapter == null) {
				topicAdapter = new FollowedTopicAdapter(getActivity(),
						topicList);
				lv.getRefreshableView().setAdapter(topicAdapter);
				lv.onRefreshComplete();
			} else {
				topicAdapter.notifyDataSetChanged();
				lv.onRefreshComplete();
			}
		}

	}
}
