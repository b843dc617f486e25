/*
 * Shows a list of questions related to the one the launching intent names, using the intent extras
 * "relatedids" and "q". When "relatedids" is present, every resume asks "que/relatedque" for the
 * whole list and replaces the shown rows, or shows the placeholder image if the reply has none.
 * Otherwise rows come from "que/search/keywords" five per page, and a tap on the list footer
 * fetches the next page. relArrayList is the one backing list: the adapter is given an array copy
 * of it after each reply, and the click handler reads from it by position.
 */
package com.galrevo.yizhen.hep;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.HepQueListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相关问题的Activity，
 * 1. 如果相关问题的ids不为空，直接进行相关问题的http请求
 * 2. 如果相关问题的ids没有，那么根据传入的q关键字进行搜索请求
 */
public class RelQuestionsActivity extends FragmentActivity {

	private QuestionListAdapter listadapter;
	private ListView listview;

	/**
	 * Rows in the order they are shown; item clicks index straight into this list.
	 */
	private List<HepQueListItem> relArrayList;
	private HepQueListItem[] rellist;
	/**
	 * Page size sent as the "size" parameter of keyword searches.
	 */
	private String SIZE = "5";
	/**
	 * Zero-based index of the next keyword page to request; it rises by one on each successful
	 * reply, so once the first page has arrived onResume no longer starts a search.
	 */
	private int page = 0;

	private ImageView holder;

	private String relatedids;
	private String q;

	protected void setHasData() {
		listview.setVisibility(View.VISIBLE);
		holder.setVisibility(View.GONE);
	}

	protected void setNoData() {
		listview.setVisibility(View.GONE);
		holder.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hep_relque);

		/* 获取相关问题的ids */
		relatedids = getIntent().getStringExtra("relatedids");
		q = getIntent().getStringExtra("q");
		// Either extra is enough to stay open; when both are given, loadData uses relatedids.
		if (relatedids == null && q == null) {
			finish();
		}

		holder = (ImageView) findViewById(R.id.placeholder);
		holder.setImageResource(R.drawable.no_popular_science);
		listview = (ListView) findViewById(R.id.rel_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is used directly as the index into relArrayList.
				HepQueListItem cas = relArrayList.get(position);
				Intent i = new Intent(RelQuestionsActivity.this,
						QueDetailActivity.class);
				// The tapped item is turned back into JSON and passed to the detail screen as a
				// string extra.
				i.putExtra("que", MyJSONParser.parseObjectToJSONClass(cas).toString());
				startActivity(i);
			}
		});
		listadapter = new QuestionListAdapter(this, new HepQueListItem[0]);

		listview.setAdapter(listadapter);

		View footer = getLayoutInflater().inflate(
				R.layout.thread_followlistview_footer, null, false);
		listview.addFooterView(footer);
		// The footer always requests a keyword page, in related-ids mode as well.
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreData();
			}
		});
		relArrayList = new ArrayList<HepQueListItem>();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; related questions are requested again, keyword pages only until
		// the first one has arrived.
		loadData();
	}

	private void loadData() {
		// With no related ids the keyword path is used, and the list is made visible before any
		// reply arrives.
		if (relatedids == null) {
			setHasData();
			if (page == 0) {
				loadMoreData();
			}
		} else {
			BGTask task = new BGTask(true, null, "que/relatedque", this) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					JSONObject res = (JSONObject) resObj;
					JSONArray arr = res.optJSONArray("list");
					if (arr != null && arr.length() > 0) {
						setHasData();
						rellist = new HepQueListItem[arr.length()];
						try {
							MyJSONParser.insertArrayFromJSON(rellist, arr);
						} catch (Exception e) {
						}
						// Related mode replaces the rows, so a repeated resume does not duplicate
						// them.
						relArrayList.clear();
						for (HepQueListItem t : rellist) {
							relArrayList.add(t);
						}
						listadapter.setNewData(relArrayList
								.toArray(new HepQueListItem[relArrayList.size()]));
						listview.invalidateViews();
					} else {
						setNoData();
					}
				}
			};
			task.setParam("relatedids", relatedids);
			task.execute();
		}
	}

	private void loadMoreData() {
		BGTask task = new BGTask(true, null, "que/search/keywords", this) {
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				// page is raised before the "list" check, so even a reply with no list moves on: a
				// request for page 0 without a list still sets page to 1.
				page++;
				JSONObject res = (JSONObject) resObj;
				JSONArray arr = res.optJSONArray("list");
				if (arr == null) {
					return;
				}
				rellist = new HepQueListItem[arr.length()];
				try {
					MyJSONParser.insertArrayFromJSON(rellist, arr);
				} catch (Exception e) {
				}
				// Keyword pages are appended: after pages 0 and 1 of five rows each, the list
				// holds up to ten rows.
				for (HepQueListItem t : rellist) {
					relArrayList.add(t);
				}
				listadapter.setNewData(relArrayList
						.toArray(new HepQueListItem[relArrayList.size()]));
				listview.invalidateViews();
			}
		};
		task.setParam("page", page + "");
		task.setParam("size", SIZE);
		task.setParam("keywords", q);
		task.execute();
	}
}
