/*
 * Shows the user's medication records in a list with a swipe-to-delete menu, backed by a paged
 * list endpoint that takes uid and token from AppSetting. onCreate builds the first-page URL, sets
 * up the views, swipe menu and listeners in that order, and then loads page one. getNewData
 * fetches a page and hands the body to parse, which either replaces the list on a refresh or
 * appends to it on a load-more, and keeps `page` pointing at the next page to ask for. A delete
 * removes the row locally once the server answers res "0", and the static flags let this screen
 * and the chart screen reload on their next onStart.
 */
package com.galrevo.yizhen.myltr;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.galrevo.yizhen.adapter.myAdapter.YizhenMedRecordAdapter;
import com.galrevo.yizhen.model.YizhenMedicalRecordsListBean;
import com.galrevo.yizhen.model.YizhenMedicalRecordsListBean.YizhenMedicalRecordsBean;
import com.galrevo.yizhen.tools.CommonUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YizhenMedRecordsActivity extends myBaseActivity implements
		View.OnClickListener {

	private ImageView mIvBack;
	private ImageView mIvAdd;
	private PullToRefreshSwipeListView lv;
	private List<YizhenMedicalRecordsListBean.YizhenMedicalRecordsBean> list = new ArrayList<>();
	private YizhenMedRecordAdapter adapter;
	private String uid;
	private String token;
	/**
	 * Raw body of the last accepted first-page response; parse compares each refresh against it to
	 * skip re-rendering identical data. It starts empty, so the first non-empty response always
	 * differs.
	 */
	private String isFirstPageData="";
	/**
	 * Next page number for a pull-up request: parse sets it to 2 after a refresh and adds one
	 * after each non-empty appended page.
	 */
	private int page;
	private String firstPageUrl;
	/**
	 * Static flag read in onStart: when true, page one is reloaded and the flag is cleared.
	 */
	public static boolean isFromMedOther =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yizhen_med_rec);
		token=AppSetting.getToken(this);
		uid=AppSetting.getUid(this);
		// Built once, so every refresh asks for page 1 with the uid and token read at creation.
		firstPageUrl="https://api.medrecord.example/yiserver/v3.2/medicine/list?uid="+uid+"&token="+token+"&page=1";
		initView();
		// Needs `lv`, so it must run after initView.
		initMenu();
		initEvent();
		initData();
	}

	
	private void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		mIvBack.setImageResource(R.drawable.back3);
		mIvAdd = (ImageView) findViewById(R.id.iv_fragtopic_editor);
		mIvAdd.setImageResource(R.drawable.adding_medication);
		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.GONE);
		TextView currentTv = (TextView) findViewById(R.id.current_activity_text);
		currentTv.setText("用药记录");
		lv=(PullToRefreshSwipeListView) findViewById(R.id.lv);
		// Pull gestures are switched off here; the list is loaded by initData and reloaded from
		// onStart.
		lv.setMode(PullToRefreshBase.Mode.DISABLED);
		// A ColorDrawable of 0 is fully transparent, which hides the row dividers.
		lv.getRefreshableView().setDivider(new ColorDrawable(0));
	}
	//init listview swipeMenu
	private void initMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets exactly one menu item, so any menu click on a row is handled as a
                // delete.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        YizhenMedRecordsActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // 110 dp converted to pixels for the device's screen density.
                deleteItem.setWidth(CommonUtil.dip2px(YizhenMedRecordsActivity.this, 110));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
                
            }
        };
     // set creator
        lv.getRefreshableView().setMenuCreator(creator);
	}
	private void initEvent() {
		mIvBack.setOnClickListener(this);
		mIvAdd.setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				getNewData(true, firstPageUrl);
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Uses `page`, which parse set to the next unread page.
				getNewData(false, "https://api.medrecord.example/yiserver/v3.2/medicine/list?uid="+uid+"&token="+token+"&page="+page);
				
			}
		});
		lv.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				removeMedItem(position);
				
			}

			
        });
		lv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(YizhenMedRecordsActivity.this, YizhenMedAddActivity.class);
				// Subtracts one from the click position before indexing `list`; a click at
				// position 1 opens the first record.
				YizhenMedicalRecordsBean bean=list.get(position-1);
				intent.putExtra("medicineId", bean.id);//用于修改
				intent.putExtra("mid", bean.mid);
				intent.putExtra("name", bean.name);
				intent.putExtra("startTime", bean.startTime);
				intent.putExtra("endTime", bean.endTime);
				startActivity(intent);
			}
		});
		
		
	}
	private void removeMedItem(final int position) {
		// The record is captured before the request so the removal in the callback matches this
		// exact object, even if the list changes while the request is running.
		final YizhenMedicalRecordsBean bean = list.get(position);
		
		Map<String,String> params = new HashMap<>();
		params.put("token", token);
		params.put("uid", uid);

		httpPost("https://api.medrecord.example/yiserver/v3.2/medicine/"+bean.id+"/delete", params, new RequestCallBack() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json=new JSONObject(response);
					String res=json.getString("res");
					if("0".equals(res)){//不重新获取了，直接从list中删除
						Toast.makeText(YizhenMedRecordsActivity.this, "已删除", Toast.LENGTH_SHORT).show();
						// Marks the chart screen and the stored table-update flag so the changed
						// records are picked up elsewhere.
						YizhenMedicalRecordsWebActivity.isFromMed = true;
						Iterator<YizhenMedicalRecordsBean> it=list.iterator();
						AppSetting.saveTableUpdate("true");
						while (it.hasNext()) {
							YizhenMedicalRecordsBean bea=it.next();
							// Identity comparison: only this object is removed, not other records
							// with equal fields.
							if (bea==bean) {
								it.remove();
							}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("YizhenMedRecordsActivity", error.toString());
				
			}
		});
		
	}
	private void initData() {
		getNewData(true, firstPageUrl);
	}
	private void getNewData(final boolean isRefresh,String url) {
		httpGet(url, new RequestCallBack() {

			@Override
			public void onResponse(String response) {
				parse(isRefresh, response);
				
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("YizhenMedRecordsActivity", error.toString());
				// Ends the refresh indicator on failure too, so it does not stay visible.
				lv.onRefreshComplete();
			}
		});
		
	}
	private void parse(boolean isRefresh,String response) {
		// An identical first page means nothing changed; the list and adapter are left as they
		// are.
		if(isRefresh&&response.equals(isFirstPageData)){
			lv.onRefreshComplete();
			return;
		}
		YizhenMedicalRecordsListBean bean = GsonTools.changeGsonToBean(response, YizhenMedicalRecordsListBean.class);
		// A body that cannot be parsed or that has a non-"0" res is logged and ignored.
		if(bean == null || !"0".equals(bean.res)){
			Log.e("YizhenMedRecordsActivity", String.valueOf(bean == null ? null : bean.res));
			lv.onRefreshComplete();
			return;
		}
		if("0".equals(bean.res)&&bean!=null){
			if(isRefresh){
				isFirstPageData=response;
				list.clear();
				if(bean.data != null) {
					list.addAll(bean.data);
				}
				// After a refresh the next pull-up asks for page 2.
				page=2;
			}else{
				// An empty page is treated as the end: `page` is not advanced, so the next pull-up
				// asks for the same page again.
				if(bean.data==null||bean.data.size()==0){
					lv.onRefreshComplete();
					return;
				}
				// Example: after a refresh `page` is 2; a non-empty page 2 arrives and `page`
				// becomes 3.
				page++;
				list.addAll(bean.data);
			}
			// The adapter is created on the first successful load and wraps `list` itself, so
			// later loads only need notifyDataSetChanged.
			if(adapter==null){
				adapter = new YizhenMedRecordAdapter(YizhenMedRecordsActivity.this, list);
				lv.getRefreshableView().setAdapter(adapter);
				lv.onRefreshComplete();
			}else{
				adapter.notifyDataSetChanged();
				lv.onRefreshComplete();
			}
		}
			
			

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_fragtopic_plate:
			finish();
			break;
		case R.id.iv_fragtopic_editor:
			// No extras are passed, so the add screen opens for a new record rather than an
			// existing one.
			Intent intent=new Intent(this, YizhenMedAddActivity.class);
			startActivity(intent);
			break;
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only runs a reload when the flag was raised; it is cleared here and passed on to the
		// chart screen and the stored table-update flag.
		if(isFromMedOther){
			getNewData(true, firstPageUrl);
			isFromMedOther=false;
			YizhenMedicalRecordsWebActivity.isFromMed = true;
			AppSetting.saveTableUpdate("true");
		}
	}
}
