/*
 * Shows a paged list of message items fetched over HTTP. Pulling down reloads page one, and
 * pulling up appends the next page. onCreate reads the token and uid from settings and the title
 * and id from the intent, builds the first-page request, then sets up the views, loads data and
 * attaches listeners. Every response goes from getNewData into parse, which either replaces the
 * shared list or appends to it, then creates or notifies the adapter. The fields page, isMore and
 * isFirstPageData carry paging state between requests, and every path through parse ends the
 * refresh indicator.
 */
package com.galrevo.yizhen.myltr;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.adapter.myAdapter.YizhenMessageListAdapter;
import com.galrevo.yizhen.model.YizhenCategoryBean;
import com.galrevo.yizhen.model.YizhenMessageHomeBean;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshBase;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;
import com.xfb.user.custom.view.pulltofresh.library.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 消息列表页面
 * 
 */
public class YizhenMessageListActivity extends myBaseActivity  {
	private YizhenMessageListAdapter adapter;
	private PullToRefreshSwipeListView lv;
	private ImageView iv_back;
	/**
	 * Raw text of the last accepted page-one response; parse compares a refresh body to it as a
	 * whole string and skips parsing and redrawing when they match.
	 */
	private String isFirstPageData="";//第一页数据
	/**
	 * Page number the next pull-up asks for, starting at 2 because page 1 comes from firstPageUrl;
	 * for example, after pages 2 and 3 have been appended it is 4.
	 */
	private int page=2;
	/**
	 * Set to false when a load-more page comes back empty and to true after any other successful
	 * load.
	 */
	private boolean isMore=true;
	/**
	 * The adapter is built with this list object, and parse changes it in place with clear and
	 * addAll before notifying the adapter, so the field is never reassigned.
	 */
	private List<YizhenMessageHomeBean.MessageItem> list=new ArrayList<YizhenMessageHomeBean.MessageItem>();
	private String title;
	private String firstPageUrl;
	private String token;
	private String uid;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		token = AppSetting.getToken(YizhenMessageListActivity.this);
		uid = AppSetting.getUid(YizhenMessageListActivity.this);
		title = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("id");
		// Built once with page=1 and reused by every pull-down.
		firstPageUrl="https://api.medapp.example/yiserver/v3/news/list/"+id+"?uid="+uid+"&token="+token+"&page=1";
		initView();
		initData();
		initEvent();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		iv_back=(ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		ImageView mIVRemind = (ImageView) findViewById(R.id.iv_fragtopic_remind);
		mIVRemind.setVisibility(View.GONE);
		ImageView mIVEditor = (ImageView) findViewById(R.id.iv_fragtopic_editor);
		mIVEditor.setVisibility(View.GONE);
		TextView tv_title = (TextView) findViewById(R.id.current_activity_text);
		tv_title.setText(title);
		lv = (PullToRefreshSwipeListView) findViewById(R.id.lv_fragtopic);
		// BOTH enables pull-down and pull-up, which reach the two callbacks registered in
		// initEvent.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
	}
	
	/**
	 * 获取消息列表数据
	 */
	
	private void initData() {
		getNewData(true, firstPageUrl);
	}

	/**
	 * isRefresh decides in parse whether the result replaces or extends the list; on a network
	 * error only the indicator stops, so list and page stay as they were and the same page can be
	 * asked for again.
	 */
	private void getNewData(final boolean isRefresh, String url) {
		httpGet(url, new RequestCallBack() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("YizhenMessageListActivity", error.toString());
				lv.onRefreshComplete();
			}

			@Override
			public void onResponse(String response) {
				Log.e("YizhenMessageListActivity", response);
				parse(isRefresh, response);
			}
		});
	}
	
	private void parse(boolean isRefresh,String response) {
		if(isRefresh && response.equals(isFirstPageData)) {
			lv.onRefreshComplete();
		}else{
			YizhenCategoryBean bean = GsonTools.changeGsonToBean(response, YizhenCategoryBean.class);
			// Only a res of "0" counts as success; an unparseable body or any other code leaves
			// list, page and adapter untouched.
			if(bean == null || !"0".equals(bean.res)) {
				Log.e("YizhenMessageListActivity", String.valueOf(bean == null ? null : bean.res));
				lv.onRefreshComplete();
			}else if("0".equals(bean.res) && bean!=null){//数据正常
				
				if(isRefresh){//下拉刷新
					isFirstPageData=response;
					list.clear();
					if(bean.data != null) {
						list.addAll(bean.data);
					}
					page=2;
					isMore=true;
				}else {
					// An empty extra page does not advance page, so the next pull-up requests the
					// same page number again.
					if(bean.data==null || bean.data.size()==0){//没有数据
						isMore=false;
						lv.onRefreshComplete();
						return;
					}
					isMore=true;
					page++;
					list.addAll(bean.data);
				}
				
				// The adapter is created on the first successful response and only notified after
				// that.
				if(adapter == null){
					adapter = new YizhenMessageListAdapter(YizhenMessageListActivity.this,list);
					lv.getRefreshableView().setAdapter(adapter);
					lv.onRefreshComplete();
				}else{
					adapter.notifyDataSetChanged();
					lv.onRefreshComplete();
				}
			}
		}
		
	}

	/**
	 * 事件监听
	 */
	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//lv条目点击事件,跳转到消息详情页
		lv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent intent;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					intent = new Intent(YizhenMessageListActivity.this,YizhenBrowserActivity.class);
					// Positions reported here are one ahead of indices in list, so position 1
					// opens list.get(0).
					intent.putExtra("id", list.get(position-1).id);
					intent.putExtra("title", title);
					startActivity(intent);
				
			}
		});
		// 上拉，下拉监听
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				getNewData(true, firstPageUrl);
			}

			// 上拉加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Uses page as it stands now; it only advances in parse after a non-empty page
				// arrives.
				getNewData(false, "https://api.medapp.example/yiserver/v3/news/list/"+id+"?uid="+uid+"&token="+token+"&page="+page);
			}
		});
	}

}
