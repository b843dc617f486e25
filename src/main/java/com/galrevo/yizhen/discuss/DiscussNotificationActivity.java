/*
 * Shows the user's reply notifications, paged 20 at a time from "forum/selectInform". onCreate
 * wires the click listener, an empty adapter and a "查看更多" footer that calls loadMoreData, sets
 * offset to -1, then loads the first page. Each successful response appends its page to
 * notifArrayList, advances offset and hands the adapter a fresh array of everything loaded.
 * Tapping a row opens ThreadActivity for that notification's main post.
 */
package com.galrevo.yizhen.discuss;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.DiscussNotif;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussNotificationActivity extends FragmentActivity {

	/**
	 * Holds only the latest page; replaced on every response.
	 */
	private DiscussNotif[] notiflist;
	private ListView listview;

	private NotifListAdapter listadapter;

	/**
	 * Accumulates all loaded pages in order; the click listener indexes it by row position.
	 */
	private List<DiscussNotif> notifArrayList;

	private static final int pagesize = 20;

	/**
	 * Index of the last loaded page, -1 before any; it advances only on success, so a failed
	 * request asks for the same page again.
	 */
	private int offset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_notif);
		listview = (ListView) findViewById(R.id.rel_listview);
		listview.addFooterView(new View(this));

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// show this item
				DiscussNotif cas = notifArrayList.get(arg2);
				Intent intent = new Intent(DiscussNotificationActivity.this, ThreadActivity.class);
				intent.putExtra("threadid", cas.mainid);

				startActivity(intent);
			}

		});

		// set listview from its notification list
		listadapter = new NotifListAdapter(this, new DiscussNotif[0]);
		listview.setAdapter(listadapter);

		// footer tap to load more
		View footer = getLayoutInflater().inflate(R.layout.thread_followlistview_footer, null,
				false);
		TextView tv = (TextView) footer.findViewById(R.id.footer);
		tv.setText("查看更多");

		// Taps on this footer go to its own click listener, not to onItemClick.
		listview.addFooterView(footer);

		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreData();
			}
		});

		// Must be set before the first loadMoreData, which computes the requested page from it;
		// the list must exist before any response is appended to it.
		offset = -1;
		notifArrayList = new ArrayList<DiscussNotif>();

		loadMoreData();

	}

	private void loadMoreData() {
		BGTask task = new BGTask(true, null, "forum/selectInform", this) {
			@Override
			public void onSuccess(APIFunction api, Object jsonObj) {
				super.onSuccess(api, jsonObj);

				JSONObject obj = (JSONObject) jsonObj;

				JSONArray arr = obj.optJSONArray("list");
				// Sized to this page's entry count, e.g. 20 for a full page and fewer on the last
				// one.
				notiflist = new DiscussNotif[arr.length()];

				// fill notification objects from the JSON list
				try {
					MyJSONParser.insertArrayFromJSON(notiflist, arr);
				} catch (Exception ex) {

				}

				// Advanced only here, after a response, so the next call asks for the following
				// page.
				offset++;

				// append into notification list
				for (DiscussNotif t : notiflist) {
					// New entries go after earlier pages, keeping rows in load order.
					notifArrayList.add(t);
				}

				// set listview from its notification list
				listadapter.setNewData(notifArrayList.toArray(new DiscussNotif[notifArrayList
						.size()]));
				// Also redraws the rows that are already visible.
				listview.invalidateViews();
			}

		};

		task.setParam("size", pagesize + "");
		// The page sent is offset + 1: 0 on the first call, then 1, 2 and so on after each
		// success.
		task.setParam("page", (offset + 1) + "");

		task.execute();
	}

	/**
	 * Unlike TopicListAdapter, the observer methods delegate to the superclass, so
	 * notifyDataSetChanged in setNewData does reach the ListView.
	 */
	public class NotifListAdapter extends BaseAdapter {

		protected Activity activity;
		protected DiscussNotif[] items;

		public NotifListAdapter(Activity activity, DiscussNotif[] items) {
			this.activity = activity;
			this.items = items;
		}

		/**
		 * Replaces the array reference and notifies the list of the change.
		 */
		public void setNewData(DiscussNotif[] items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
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
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports -1; no per-row id is provided.
			return -1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DiscussNotif c = items[position];

			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.discussnotif_listview_item, parent, false);
			}

			// The tag holds the notification itself, and all four text views are rebound so
			// recycled rows show current data.
			convertView.setTag((DiscussNotif) c);
			((TextView) convertView.findViewById(R.id.reply_text)).setText(c.text);
			((TextView) convertView.findViewById(R.id.main_text)).setText("回复我的：" + c.maintext);
			((TextView) convertView.findViewById(R.id.sender)).setText(c.patientname);
			((TextView) convertView.findViewById(R.id.time)).setText(c.time);

			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return items.length == 0;
		}

	}

}
