/*
 * Shows a paged list of article questions fetched from the "que/all" API and opens a tapped
 * entry's shareurl in SimpleBrowserActivity. onCreate installs a custom action bar and calls
 * load() for the first page. Each successful response is parsed by parseAddXiaoYi into the shared
 * xiaoYiItems list, which MenuListAdapter reads directly. Scrolling to the bottom while idle
 * increments page, shows a progress dialog and calls load() again, until an empty page sets
 * isFinishedLoading.
 */
package com.galrevo.yizhen.myltr;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.entity.XiaoYiItem;
import com.galrevo.yizhen.SimpleBrowserActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaoYiActivity extends FragmentActivity implements View.OnClickListener{
	
	private ActionBar mActionBar;
	private TextView mTitleTextView;
	private LinearLayout llBack;
	/**
	 * Shared backing list: parseAddXiaoYi appends to it, while the adapter and the item click
	 * handler index into it by position, so it grows across pages.
	 */
	public List<XiaoYiItem> xiaoYiItems = new ArrayList<XiaoYiItem>();
	private ListView lv;
	/**
	 * Zero-based page number sent with each request; it is incremented just before each follow-up
	 * load().
	 */
	private int page = 0;
	/**
	 * Items requested per page; with 14, the first response fills positions 0 to 13.
	 */
	private int size = 14;
	/**
	 * Created and shown only for follow-up pages; the scroll listener checks it so a second
	 * request is not started while one is showing.
	 */
	private ProgressDialog mProgressDialog=null;
	/**
	 * Set once a response returns an empty list; after that, reaching the bottom shows a toast
	 * instead of loading.
	 */
	private Boolean isFinishedLoading = false;
	public static Activity instance;
    private MenuListAdapter listadapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_district);
		xiaoYiItems.clear();
		mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
	    mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_custom_basicinfo, null);
		
		mTitleTextView = (TextView) mCustomView.findViewById(R.id.current_activity_text);
		mTitleTextView.setText("百科");
		llBack = (LinearLayout) mCustomView.findViewById(R.id.btn_back);
		llBack.setOnClickListener(this);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		lv = (ListView)findViewById(R.id.listview);
		// First page (page 0) loads without a progress dialog.
		load();
		
	}
	/* 初始化listview数据加载*/
	public void load() {
		BGTask task = new BGTask(false,null, "que/all", this, null) {
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				JSONObject obj = (JSONObject) resObj;
				// Follow-up loads create the dialog before calling load(), so it is dismissed here
				// once that page arrives.
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}
				JSONArray json = obj.optJSONArray("list");
				parseAddXiaoYi(json);
				// The adapter is built on the first success only; later pages reuse it and just
				// notify.
				if (listadapter == null) {
					listadapter = new MenuListAdapter(XiaoYiActivity.this);
					lv.	setAdapter(listadapter);
				}
				// Listeners are set again after every success, each call replacing the previous
				// one.
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent(XiaoYiActivity.this,SimpleBrowserActivity.class);
						// arg2 is the row position, which equals the xiaoYiItems index because the
						// adapter maps positions straight onto the list.
						intent.putExtra("url", xiaoYiItems.get(arg2).shareurl);
						intent.putExtra("title", "百科");
						startActivity(intent);
					}
				});
				lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				    @Override
				    public void onScrollStateChanged(AbsListView view, int scrollState) {
				    	if(mProgressDialog==null||!mProgressDialog.isShowing()){
				    	int threshold = 1;
					    int count = lv.getCount();	
				        if (scrollState == SCROLL_STATE_IDLE) {
				            // With threshold 1 and 14 rows, count is 14, so this fires once the
				            // last visible position reaches 13, i.e. the final row is on screen.
				            if (lv.getLastVisiblePosition() >= count - threshold) {
				                // load the next page
				            	if(isFinishedLoading == false){
				            	 	// page is bumped before load() so the next request carries the
				            	 	// new page number.
				            	 	page++;	
						    	    mProgressDialog = new ProgressDialog(XiaoYiActivity.this);
						    	    mProgressDialog.setTitle("加载百科文章中");
						    	    mProgressDialog.setMessage("Loading...");
						    	    mProgressDialog.setIndeterminate(false);
						    	    mProgressDialog.show();
				            		load();
				            	}else{
				            		Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_LONG).show();
				            	}
				            }
				        }
				    	}
				    }
				    @Override
				    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				    }
				    });
				// Refreshes the list after the parse so newly appended rows are drawn.
				listadapter.notifyDataSetChanged();
				
			}
		};
		// Parameters are captured now, so page holds whatever value it had when load() was called.
		task.setParam("articleType", "0");
		task.setParam("page", page +"");
		task.setParam("size", size +"");
		task.execute();		
	}
	
	public class MenuListAdapter extends BaseAdapter {
		protected Activity activity;
		public MenuListAdapter(Activity activity) {
			this.activity = activity;
		}
		class ViewHold{
			TextView tv;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a row is inflated only when no recycled view is offered, and its
			// TextView is cached in the tag for reuse.
			ViewHold viewHold = null;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = LayoutInflater.from(activity).inflate(R.layout.activity_xiaoyi_listitem, parent,false);
				viewHold.tv = (TextView)convertView.findViewById(R.id.tv_q);
				convertView.setTag(viewHold);
			}else{
				viewHold   = (ViewHold) convertView.getTag();
			}
			viewHold.tv.setText(xiaoYiItems.get(position).q);
			return convertView;
		}
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		@Override
		public int getCount() {
			// Count follows the shared list, so appending items and calling notifyDataSetChanged
			// is enough to show them.
			return xiaoYiItems.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return -1;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isEmpty() {
			return false;
		}
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
		}
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	};
	
	

	/* 解析百科条目数据*/
	private void parseAddXiaoYi(JSONArray jsonarray){
		// An empty page marks the end of the data; nothing is appended.
		if(jsonarray.length() == 0){
			isFinishedLoading = true;
		}else{
			// Each object needs string fields q, shareurl and tag_set; a missing key throws
			// JSONException and only that one item is skipped.
			for(int i =0 ;i < jsonarray.length() ;i++){
	    	    XiaoYiItem item = new XiaoYiItem();
				try {
					JSONObject obj = jsonarray.getJSONObject(i);
					item.q = obj.getString("q");
					item.shareurl = obj.getString("shareurl");
					item.tag_set = obj.getString("tag_set");
					xiaoYiItems.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// The back button finishes the activity; any other id is ignored.
		switch (v.getId()) {
	    case R.id.btn_back:
		   	finish();
	    default:
	       	break;
		}
	};
}
