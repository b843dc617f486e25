/*
 * A paged question list fragment that posts its stored params, plus "size" 12 and "page", to the
 * given url and shows the rows it gets back, falling back to NoDataFragment's empty state when the
 * list is empty. Each resume starts again from the first page: loadData sets page to -1, so the
 * first reply clears the list, and each parsed reply then raises page and appends its rows. The
 * footer requests the following page, and a tapped row opens QueDetailActivity with that item as
 * JSON.
 */
package com.galrevo.yizhen.hep;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.HepQueListItem;
import com.galrevo.yizhen.util.NoDataFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这个类用于处理分页的问题列表, 封装在fragment下面, 另外继承自{@link NoDataFragment}
 * 可以处理没有数据的逻辑
 */
public class ResultFragment extends NoDataFragment {

	private QuestionListAdapter listadapter;

	private String url;
	private List<HepQueListItem> queArrayList;
	/**
	 * This is the caller's own map when one is given, so "size" and "page" are written into that
	 * map on every request.
	 */
	private Map<String, Object> params;
	/**
	 * Drawable resource passed to findView for the empty state.
	 */
	private int noDataRes;

	private static final int SIZE = 12;
	/**
	 * Index of the last page received; -1 means a reload is pending, and the next reply replaces
	 * the list.
	 */
	private int page;

	public static ResultFragment newInstance(String url,
			Map<String, Object> ps, int noData) {
		ResultFragment frag = new ResultFragment();
		frag.url = url;
		if (ps != null){
			frag.params = ps;
		} else {
			frag.params = new HashMap<String, Object>();
		}
		frag.noDataRes = noData;
		// url and params are only held in fields, so keep this instance across activity recreation.
		frag.setRetainInstance(true);
		return frag;
	}

	private void loadData() {
		// Example: page -1 requests page 0; the reply clears the list and sets page to 0, and a
		// footer tap then requests page 1.
		page = -1;
		loadMoreData();
	}

	private void loadMoreData() {
		params.put("size", SIZE);
		// Asks for the page after the last one received.
		params.put("page", page + 1);
		BGTask task = new BGTask(true, params, url, getActivity()) {
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				JSONObject res = (JSONObject) resObj;
				JSONArray arr = res.optJSONArray("list");
				HepQueListItem[] tempList = new HepQueListItem[arr.length()];
				try {
					MyJSONParser.insertArrayFromJSON(tempList, arr);
				} catch (Exception ex) {
					ex.printStackTrace();
					// A parse failure returns before page changes, so the next footer tap asks for
					// the same page again.
					return;
				}
				// Only the first reply after loadData clears the list; footer replies append to
				// it.
				if (page < 0) {
					queArrayList.clear();
				}
				page++;

				for (HepQueListItem t : tempList) {
					queArrayList.add(t);
				}
				// This is empty only when no page so far has had rows, for example when the first
				// reply has an empty list.
				if (queArrayList.size() <= 0) {
					setNoData();
				} else {
					setHasData();
					listadapter.setNewData(queArrayList
							.toArray(new HepQueListItem[queArrayList.size()]));
					listview.invalidateViews();
				}
			}
		};
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hep_quelist,
				container, false);

		findView(rootView, noDataRes);
		/*
		 * listview footer 用于占位操作
		 */
		listview.addFooterView(new View(getActivity()));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is used directly as the index into queArrayList.
				HepQueListItem cas = queArrayList.get(position);
				Intent i = new Intent(getActivity(), QueDetailActivity.class);
				i.putExtra("que", MyJSONParser.parseObjectToJSONClass(cas).toString());
				getActivity().startActivity(i);
			}
		});
		listadapter = new QuestionListAdapter(getActivity(),
				new HepQueListItem[0]);

		listview.setAdapter(listadapter);

		View footer = inflater.inflate(R.layout.thread_followlistview_footer,
				null, false);
		listview.addFooterView(footer);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreData();
			}
		});
		queArrayList = new ArrayList<HepQueListItem>();

		return rootView;
	}

}
