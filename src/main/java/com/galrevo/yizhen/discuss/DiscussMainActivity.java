/*
 * Lists forum modules and tracks unread reply notifications. onCreate fetches
 * "forum/selectModule", parses its "list" into DiscussTopic objects and shows them through
 * TopicListAdapter; a tap opens DiscussTopicActivity for that module. Each onResume asks
 * "forum/countInform" for a count and an id list, keeping them in idList and hasAlert and updating
 * the alert icon if the menu exists; onCreateOptionsMenu applies hasAlert too, so the icon is
 * right whichever comes first. Tapping the alert item, for a user that checkTempUser does not
 * flag, sends idList to "forum/cancelInform", clears the alert and opens
 * DiscussNotificationActivity.
 */
package com.galrevo.yizhen.discuss;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.DiscussTopic;
import com.galrevo.yizhen.util.TempUserChecker;
import com.loopj.android.image.SmartImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussMainActivity extends FragmentActivity {

	/**
	 * Indexed directly by row position in the click listener, so row 3 opens caselist[2].
	 */
	private DiscussTopic[] caselist;

	private ListView listview;

	private TopicListAdapter listadapter;

	protected MenuItem alertMenuItem;

	/**
	 * The raw "list" string from the last count response, sent back unchanged when notifications
	 * are cancelled; null until that first response arrives.
	 */
	private String idList;
	
	/**
	 * True when the last count was not "0"; read when the menu is created.
	 */
	private boolean hasAlert = false;

	/**
	 * Module icons; the first one is the fallback image for list items
	 */
	private static int MODULE_ICON[] = new int[] { R.drawable.logo, R.drawable.check,
			R.drawable.carriers, R.drawable.heart, R.drawable.interferon, R.drawable.nucleoside,
			R.drawable.hospitalized, R.drawable.pregnancy, R.drawable.conservation, R.drawable.diet,
			R.drawable.event };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_main);
		listview = (ListView) findViewById(R.id.rel_listview);
		// An empty footer view adds one extra row after the modules.
		listview.addFooterView(new View(this));

		// Runs asynchronously; onSuccess gets the response JSON object, whose "list" array holds
		// one entry per module.
		new BGTask(true, null, "forum/selectModule", this) {
			@Override
			public void onSuccess(APIFunction api, Object jsonObj) {
				super.onSuccess(api, jsonObj);
				JSONObject obj = (JSONObject) jsonObj;

				JSONArray arr = obj.optJSONArray("list");
				// Sized to the response so the adapter count equals the module count;
				// insertArrayFromJSON fills the slots in place.
				caselist = new DiscussTopic[arr.length()];

				try {
					// On any parse failure the list is not shown.
					MyJSONParser.insertArrayFromJSON(caselist, arr);
				} catch (Exception ex) {
					return;
				}

				// set listview from its caselist
				listadapter = new TopicListAdapter(DiscussMainActivity.this, caselist);
				listview.setAdapter(listadapter);

				// The listener is attached only after the data loads, so the list has no rows to
				// tap before that.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

						// show this item
						DiscussTopic cas = caselist[arg2];
						Intent intent = new Intent(DiscussMainActivity.this,
								DiscussTopicActivity.class);

						// The module id and name travel under the keys "topicid" and "title".
						intent.putExtra("topicid", cas.moduleid);
						intent.putExtra("title", cas.modulename);

						startActivity(intent);
					}

				});
			}
		}.execute();

	}

	@Override
	public void onResume() {
		super.onResume();
	
		// Runs on every resume, so coming back from the notification screen refreshes the alert
		// state.
		new BGTask(true, null, "forum/countInform", null) {
			@Override
			public void onSuccess(APIFunction api, Object jsonObj) {
				super.onSuccess(api, jsonObj);
				JSONObject obj = (JSONObject) jsonObj;

				try {

					idList = obj.getString("list");
					// The count is compared as text: "0" clears the alert, any other value such as
					// "3" sets it.
					if (!obj.getString("count").equals("0")) {
						hasAlert = true;
						// The menu may not be created yet when this response arrives;
						// onCreateOptionsMenu then applies hasAlert itself.
						if(alertMenuItem != null){ 
							alertMenuItem.setIcon(R.drawable.remind2);
						}
					} else {
						hasAlert = false;
						if(alertMenuItem != null){ 
							alertMenuItem.setIcon(R.drawable.remind);
						}
					}
					

				} catch (Exception ex) {
				}
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.discusst_main, menu);
		// Kept so the asynchronous count response can swap the icon later; a count that came
		// first shows at once.
		alertMenuItem = menu.findItem(R.id.action_alert);
		alertMenuItem.setIcon(hasAlert ? R.drawable.remind2 : R.drawable.remind);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_alert) {

			/*
			 * alert notification goes here
			 */
			if (!TempUserChecker.checkTempUser(this)) {
				// The cancel request is not awaited: icon and flag are reset at once, whatever its
				// result.
				BGTask task = new BGTask(true, null, "forum/cancelInform", null);

				task.setParam("list", idList);
				task.execute();
				
				if(alertMenuItem != null){ 
					alertMenuItem.setIcon(R.drawable.remind);
				}
				hasAlert = false;
				Intent it = new Intent(this, DiscussNotificationActivity.class);
				startActivity(it);
				
			}
			// The tap is consumed even for a flagged user, so it never reaches the superclass.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fixed-array adapter: observers are never recorded, so the list learns of data only through
	 * setAdapter, and new data needs a new adapter.
	 */
	public class TopicListAdapter extends BaseAdapter {

		protected Activity activity;
		protected DiscussTopic[] items;

		public TopicListAdapter(Activity activity, DiscussTopic[] items) {
			this.activity = activity;
			this.items = items;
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
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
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
			// The row id is the module id, but hasStableIds reports false.
			return items[position].moduleid;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DiscussTopic c = items[position];

			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.discussmain_listview_item,
						parent, false);
			}

			// Every field is rebound, recycled views included; the icon loads from the forum
			// avatar URL with MODULE_ICON[0] as the fallback image.
			convertView.setTag((Integer) c.moduleid);
			((TextView) convertView.findViewById(R.id.title)).setText(c.modulename);
			((TextView) convertView.findViewById(R.id.desc)).setText(c.description);	
			((TextView) convertView.findViewById(R.id.count)).setText("帖子：" + c.follownum);	
			
			((SmartImageView) convertView.findViewById(R.id.icon)).setImageUrl(APIManager.getForumAvatarURL(c.imgpath), MODULE_ICON[0]);

			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			// A single view type means any recycled row fits any position.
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
