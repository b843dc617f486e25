/*
 * Shows a pull-to-refresh list of help topics loaded page by page from the topic list endpoint,
 * and opens a topic's detail screen when a row is tapped. The first load and each pull-down fetch
 * page 1 and replace the list, while a pull-up fetches the page held in page and appends it. Both
 * paths go through getNewData into parse, which updates topicList, the list the adapter displays,
 * and then stops the refresh indicator. The paging counter and the last first-page body are shared
 * state that only parse changes.
 */
package com.galrevo.yizhen.act.Topic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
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

public class TopicHelpActivity extends myBaseActivity implements View.OnClickListener {
	private String token;
	private String uid;
	private PullToRefreshSwipeListView lv; 
	private ImageView mIVPlate;
	private ImageView mIVRemind;
	private ImageView mIVEditor;
	private TextView titleText;
	/**
	 * Fallback for the "tagId" extra when the launching intent does not supply one.
	 */
	private final static int TAGIDDEAULTVALUE=-1;
	
	/**
	 * Raw body of the last first-page response that was applied; parse compares a refreshed
	 * response against it to skip rebuilding an unchanged list.
	 */
	private String isFirstPageData="";
	private List<TopicItemBean.TopicDataItem> topicList=new ArrayList<TopicItemBean.TopicDataItem>();
	private FollowedTopicAdapter topicAdapter;
	/**
	 * Next page number to request on pull-up; starts at 2 because the initial load already fetched
	 * page 1, is reset to 2 by each refresh and goes up by one after each non-empty appended page.
	 */
	private int page=2;
	private String firstPageUrl;
	/**
	 * Set to false when a pull-up returns no items and back to true when one returns items.
	 */
	private boolean isMore=true;
	private int tagId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_topics2);	
		token=AppSetting.getToken(this);
		uid=AppSetting.getUid(this);
		tagId=getIntent().getIntExtra("tagId", TAGIDDEAULTVALUE);
		initView();
		initData();
		initEvent();

	}

	public void initView(){

		mIVPlate = (ImageView)findViewById(R.id.iv_fragtopic_plate);
		mIVRemind = (ImageView)findViewById(R.id.iv_fragtopic_remind);
		mIVEditor = (ImageView)findViewById(R.id.iv_fragtopic_editor);
		titleText =(TextView)findViewById(R.id.current_activity_text);
		mIVPlate.setImageResource(R.drawable.back3);
		mIVRemind.setVisibility(View.GONE);
		mIVEditor.setVisibility(View.GONE);
		titleText.setText("求助话题");
		
		lv = (PullToRefreshSwipeListView)findViewById(R.id.lv_fragtopic);	
		// BOTH enables pull-down refresh and pull-up loading, which reach the OnRefreshListener2
		// set in initEvent.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		//缓存背景色设为透明
		lv.getRefreshableView().setCacheColorHint(Color.alpha(0));
		//禁用Listview顶部和底部的阴影 
		lv.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public void initData(){
		// Kept in a field so pull-down refresh reuses it; uid and token are read in onCreate
		// before initData, so they must be set before this runs.
		firstPageUrl="https://api.server.example/yiserver/v3/topic/tag/1/list?uid="+uid+"&token="+token+"&page=1";
		getNewData(true, firstPageUrl);

	}

	private void initEvent(){
		//返回
		mIVPlate.setOnClickListener(this);
		lv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(TopicHelpActivity.this,TopicDetailActivity.class);
				// Clicked positions are offset by one from topicList indices, so row position 1
				// opens topicList.get(0).
				intent.putExtra("id", topicList.get(position-1).id);
				startActivity(intent);
			}
		});
		
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				getNewData(true,firstPageUrl);

			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Uses the current page value, which parse advances only after that page's data
				// arrives, so a failed request asks for the same page next time.
				getNewData(false,"https://api.server.example/yiserver/v3/topic/tag/1/list?uid="+uid+"&token="+token+"&page="+page);

			}
		});
	}

	/**
	 * isRefresh is passed through to parse to choose between replacing and appending the list.
	 */
	private void getNewData(final boolean isRefresh,String url){

		httpGet(url, new RequestCallBack() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.d("VolleyError", arg0.toString());
				Toast.makeText(TopicHelpActivity.this, "当前网络有问题", Toast.LENGTH_SHORT).show();
				// Stops the refresh animation on network failure so the list can be pulled again.
				lv.onRefreshComplete();

			}

			@Override
			public void onResponse(String arg0) {
				Log.e("arg0",arg0);
				parse(isRefresh,arg0);
			}
		});
	}

	private void parse(boolean isRefresh,String arg0){

		// An identical first-page body means nothing changed, so only the indicator is stopped and
		// the list, page and adapter are left as they are.
		if(isRefresh&&arg0.equals(isFirstPageData)){
			lv.onRefreshComplete();
		}else{

			TopicItemBean bean=GsonTools.changeGsonToBean(arg0, TopicItemBean.class); 

			// Any result code other than "0" is logged and the response is dropped without
			// touching the list.
			if(!"0".equals(bean.res)){
				Log.e("TopicHelpActivity", bean.res);
				lv.onRefreshComplete();
				return;
			}

			Log.d("TopicItemBean", bean.toString());
			if ("0".equals(bean.res) && bean != null) {
				CommonUtil.formatDate();

				if(isRefresh){
					// Stores the body for the duplicate check, replaces the contents and resets
					// paging so the next pull-up asks for page 2.
					isFirstPageData=arg0;
					topicList.clear();
					topicList.addAll(bean.data);
					page=2;
				}else{
					// A missing or empty page marks the end of the data; page is not advanced, so
					// a later pull-up asks for the same page again.
					if(bean.data==null||bean.data.size()==0){
						isMore=false;
						lv.onRefreshComplete();
						return;
					}else{
						isMore=true;
					}
					page++;
					topicList.addAll(bean.data);
				}

				// The adapter wraps topicList itself, so it is created once on the first
				// successful load and later loads only call notifyDataSetChanged.
				if(topicAdapter==null){
					topicAdapter = new FollowedTopicAdapter(TopicHelpActivity.this, topicList, true);
					lv.getRefreshableView().setAdapter(topicAdapter);
					lv.onRefreshComplete();

				}else{
					topicAdapter.notifyDataSetChanged();
					lv.onRefreshComplete();
				}
			}
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fragtopic_plate:
			finish();
			break;
		default:
			break;
		}

	}
}
