/*
 * Lets the user pick an area in two levels and saves the choice to the server. Opened without a
 * "parentAreaId" extra, it fetches top-level areas into the shared static areaItems list, which
 * MenuListAdapter reads directly. Tapping one of those areas opens a fresh instance with the
 * area's value as parentAreaId and finishes this one. The second instance lists child areas;
 * tapping one posts it as the profile area and finishes with result code 167 and the area's text.
 * While an instance lives, its finishListener, which only calls finish(), is stored in
 * ImApp.finishListener.
 */
package com.galrevo.yizhen.myprofile;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.client.entity.AreaItem;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictActivity extends myBaseActivity implements View.OnClickListener {

	private ListView lv;
	private ImageView iv_back;

	private String uid;
	private String token;
	private MenuListAdapter listadapter;
	/**
	 * True for the child-level instance; passed to the adapter, where it hides each row's arrow
	 * icon.
	 */
	private boolean isFromDis;

	private TextView mTitleTextView;
	/**
	 * Static, so every instance shares one list, and loading a new level replaces it. The adapter
	 * reads this field on every call rather than holding its own copy.
	 */
	public static List<AreaItem> areaItems = new ArrayList<AreaItem>();
	private LinearLayout llBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);

		isFromDis = getIntent().getBooleanExtra("isFromDis", false);
		setContentView(R.layout.activity_district);
		// Overwrites any listener an earlier instance registered; onDestroy clears it only if it
		// is still this one.
		ImApp.finishListener = finishListener;
		findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);
		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		iv_back.setOnClickListener(this);

		getIntent().getStringExtra("parentAreaId");

		((TextView) findViewById(R.id.current_activity_text)).setText("地区");
		lv = (ListView) findViewById(R.id.listview);

		// The list stays empty until the request in load() answers.
		load();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check matters when a child instance has registered its listener before this
		// one is destroyed: clearing without it would drop the newer instance's listener.
		if (ImApp.finishListener == finishListener) {
			ImApp.finishListener = null;
		}
	}

	/**
	 * Builds the area query. On a response with res "0" it fills areaItems, attaches a new adapter
	 * and wires the row taps; any other res, a malformed body or a network error leaves the list
	 * as it was.
	 */
	public void load() {
		String parentAreaId = getIntent().getStringExtra("parentAreaId");
		// The parentId parameter is added only for the child level. With parentAreaId "42" the
		// query ends with the token followed by "&parentId=42"; with no extra it ends at the
		// token.
		String url = "https://api.health.example/yiserver/v3/common/areas?uid="
				+ uid
				+ "&token="
				+ token
				+(parentAreaId !=null ? "&parentId=" + parentAreaId:"");

		httpGet(url, new RequestCallBack() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

			}

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject json = new JSONObject(arg0);
					String res = json.getString("res");

					if ("0".equals(res)) {
						try {
							// If parseAddress throws partway, the assignment never happens, so
							// areaItems keeps its previous contents and the adapter below shows
							// those.
							areaItems = parseAddress(json.optJSONArray("data"));

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// A new adapter is built on every successful response, with the isFromDis
						// flag fixed at construction.
						listadapter = new MenuListAdapter(
								DistrictActivity.this, isFromDis);
						lv.setAdapter(listadapter);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, final int position, long id) {
								// 如果是第一次选择地区,否则直接返回地区名称信息

								if (parentAreaId == null) {
									// No parent means this is the top level: open a child-level
									// instance for the tapped area and finish this one, so Back
									// from the child does not return to the top-level list.
									Intent intent = new Intent(
											DistrictActivity.this,
											DistrictActivity.class);
									Bundle bundle = new Bundle();
									intent.putExtra("bundle", bundle);
									intent.putExtra("parentAreaId",
											DistrictActivity.this.areaItems
													.get(position).value);
									intent.putExtra("isFromDis", true);

									startActivity(intent);
									finish();

								} else {

									// Child level: save the tapped area's value as the profile
									// area.
									Map<String, String> params = new HashMap<>();
									params.put("uid", uid);
									params.put("token", token);
									String value=DistrictActivity.this.areaItems
											.get(position).value;
									params.put("areaId",value);

									httpPost(
											"https://api.health.example/yiserver/v3/personal/edit/area",
											params, new RequestCallBack() {
												
												@Override
												public void onResponse(String arg0) {
													// The duration argument 1 is the value of
													// Toast.LENGTH_LONG. This callback runs for any
													// response without reading its body.
													Toast.makeText(
															getApplicationContext(),
															"已成功修改地区", 1)
															.show();
													Intent intent = new Intent();
													// The result carries the area's display text, not
													// its value, under "area" with result code 167.
													intent.putExtra(
															"area",
															DistrictActivity.this.areaItems
																	.get(position).text);
													DistrictActivity.this
															.setResult(167,
																	intent);
													finish();
												}

												@Override
												public void onErrorResponse(
														VolleyError arg0) {

												}
											});

								}

							}
						});
						listadapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Turns each element of the data array into an AreaItem holding its "text" and "value"
	 * strings, in server order. For example, [{"text":"A","value":"1"}] gives one item with text
	 * "A" and value "1". A missing key makes getString throw, which discards the whole list.
	 */
	private List<AreaItem> parseAddress(JSONArray array) throws JSONException {
		List<AreaItem> list = new LinkedList<AreaItem>();
		for (int index = 0; index < array.length(); index++) {
			JSONObject json = array.getJSONObject(index);
			AreaItem item = new AreaItem();
			item.text = json.getString("text");
			item.value = json.getString("value");
			list.add(item);
		}
		return list;
	}

	/**
	 * Renders one row per entry of the outer areaItems list, looked up by position when each row
	 * is drawn.
	 */
	public class MenuListAdapter extends BaseAdapter {

		protected Activity activity;
		private boolean isFromDis;

		public MenuListAdapter(Activity activity, boolean isFromDis) {
			this.isFromDis = isFromDis;
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;
			// Rows are inflated once and then recycled; the ViewHold tag saves repeated
			// findViewById calls.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.activity_district_listitem, parent, false);
				viewHold.tv = (TextView) convertView
						.findViewById(R.id.tv_district);
				viewHold.iv = (ImageView) convertView.findViewById(R.id.iv_goin);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			// Both branches are needed because a recycled row keeps its earlier visibility.
			// INVISIBLE still keeps the icon's space in the layout.
			if (isFromDis) {
				viewHold.iv.setVisibility(View.INVISIBLE);
			}else {
				viewHold.iv.setVisibility(View.VISIBLE);
			}
			viewHold.tv.setText(DistrictActivity.this.areaItems.get(position).text);
			return convertView;
		}

		@Override
		public int getCount() {
			// Read at call time, so replacing areaItems changes the count the next time the list
			// asks.
			return areaItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		class ViewHold {
			TextView tv;
			ImageView iv;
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
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
	}

	/**
	 * Stored in ImApp.finishListener by onCreate; calling it finishes this instance.
	 */
	public FinishListener finishListener = new FinishListener() {

		@Override
		public void finishThis() {
			finish();
		}
	};

	public interface FinishListener extends Serializable {
		public void finishThis();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The top-bar icon serves as the back button here.
		case R.id.iv_fragtopic_plate:
			finish();
			break;

		default:
			break;
		}

	}

}
