/*
 * Loads the news feed once and shows it as a grouped list. onCreate clears the stored message-push
 * flag and then requests the feed; parse keeps the groups in `list`, gathers their items into
 * itemList and sets a new adapter over `list`. Tapping an item row opens the browser screen with
 * the item's id and a title picked from the tapped position.
 */
package com.galrevo.yizhen.myltr;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.adapter.myAdapter.YizhenMessageAdapter;
import com.galrevo.yizhen.model.YizhenMessageHomeBean;
import com.galrevo.yizhen.model.YizhenMessageHomeBean.Message;
import com.galrevo.yizhen.model.YizhenMessageHomeBean.MessageItem;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;

import java.util.ArrayList;
import java.util.List;

public class YizhenMessageActivity extends myBaseActivity {

	private ListView lv;
	private YizhenMessageAdapter adapter;
	private ImageView iv_back;
	private List<Message> list = new ArrayList<Message>();
	/**
	 * Items collected by parse from every group that has a non-empty item list.
	 */
	private List<YizhenMessageHomeBean.MessageItem> itemList = new ArrayList<YizhenMessageHomeBean.MessageItem>();

	private String uid;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yizhen_message);
		uid = AppSetting.getUid(this);
		token = AppSetting.getToken(this);
		// Clears the stored push flag as soon as the feed is opened.
		AppSetting.saveIsMessagePush(this, false);
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private Intent intent ;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows the adapter reports as view type 1 are opened; taps on other rows do
				// nothing.
				if(adapter.getItemViewType(position)==1){
					MessageItem item = (MessageItem) adapter.getItem(position);
					intent = new Intent(YizhenMessageActivity.this, YizhenBrowserActivity.class);
					// The title depends on the position band: 1–5, 7–10, 12–16 and above 17 each
					// get their own title; position 8, for example, gets the second one. Positions
					// 0, 6, 11 and 17 get no title extra.
					if(position>0&&position<6)
					intent.putExtra("title", "最新消息");
					else if(position>6&&position<11)
					intent.putExtra("title", "健康生活");
					else if(position>11&&position<17)
					intent.putExtra("title", "蚁族知识库");
					else if(position>17)
					intent.putExtra("title", "饼干小知识");
					// The browser screen receives only the item's id along with the title.
					intent.putExtra("id", item.id);
					startActivity(intent);
				}
				
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		TextView currentTv = (TextView) findViewById(R.id.current_activity_text);
		currentTv.setText("资讯");
		ImageView iv_remind = (ImageView) findViewById(R.id.iv_fragtopic_remind);
		iv_remind.setVisibility(View.GONE);
		ImageView iv_editor = (ImageView) findViewById(R.id.iv_fragtopic_editor);
		iv_editor.setVisibility(View.GONE);
		lv = (ListView) findViewById(R.id.lv_fragtopic);
		// Turns off the overscroll glow and bounce at the list's ends.
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	private void initData() {
		getNetData();
	}

	private void getNetData() {
		String url = "https://api.medrecord.example/yiserver/v3/news/list?uid="+uid+"&token="+token;
		httpGet(url, new RequestCallBack() {

			@Override
			public void onResponse(String response) {
				parse(response);
				Log.e("YizhenMessageActivity", response);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("YizhenMessageActivity_error", error.toString());
				
			}
		});
	}

	private void parse(String response) {
		YizhenMessageHomeBean bean = GsonTools.changeGsonToBean(response, YizhenMessageHomeBean.class);
		// A non-"0" result is logged and the current list and adapter are left unchanged.
		if(!"0".equals(bean.res)){
			Log.e("YizhenMessageActivity", bean.res);
			return;
		}
		if("0".equals(bean.res)&&null!=bean){
			// Empty data leaves `list` unchanged, but an adapter is still set below.
			if(bean.data.size()==0){
				//数据为空
				
			}else{
				list.clear();
				list.addAll(bean.data);
				for (Message mes:list) {
					// Groups without items are skipped so that addAll never receives null.
					if(mes.list==null||mes.list.size()==0)
							continue;
					itemList.addAll(mes.list);
				}
			}
		}
		// A new adapter over `list` is created and set after each successful parse.
		adapter = new YizhenMessageAdapter(this, list);
		lv.setAdapter(adapter);
		
	}
}
