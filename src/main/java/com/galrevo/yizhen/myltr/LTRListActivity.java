package com.galrevo.yizhen.myltr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.entity.LTRFailItem;
import com.galrevo.yizhen.client.entity.LTRProgressItem;
import com.galrevo.yizhen.client.entity.LTRSuccessItem;
import com.galrevo.yizhen.util.SectionListAdapter.SectionListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部化验单：分“识别成功”“识别中”“未能识别”三栏。成功和失败的按上传日期分组显示缩略图，
 * 点开看详情；从详情返回 RESULT_OK（删除等）时重新加载。
 */
public class LTRListActivity extends ActionBarActivity implements
		View.OnClickListener {

	private static final int TAB_SUCCESS = 0;
	private static final int TAB_ONGOING = 1;
	private static final int TAB_FAIL = 2;

	private TextView[] tabs;
	private ListView successList;
	private ListView failList;
	private GridView ongoingGrid;
	private View ongoingPanel;
	private TextView ongoingTitle;
	/** 识别中的化验单，原样交给 LTRRecongingPicDetailActivity（可以放弃识别） */
	private JSONArray nodislist = new JSONArray();
	private TextView emptyText;

	private List<List<SectionListItem>> successRows = new ArrayList<List<SectionListItem>>();
	private List<List<SectionListItem>> failRows = new ArrayList<List<SectionListItem>>();
	private List<SectionListItem> ongoingItems = new ArrayList<SectionListItem>();

	private int currentTab = TAB_SUCCESS;
	private boolean needReload = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ltr_list);
		setTitle("我的化验单");
		tabs = new TextView[] { (TextView) findViewById(R.id.ltr_tab_success),
				(TextView) findViewById(R.id.ltr_tab_ongoing),
				(TextView) findViewById(R.id.ltr_tab_fail) };
		for (TextView t : tabs) {
			t.setOnClickListener(this);
		}
		successList = (ListView) findViewById(R.id.ltr_success_list);
		failList = (ListView) findViewById(R.id.ltr_fail_list);
		ongoingGrid = (GridView) findViewById(R.id.ltr_ongoing_grid);
		ongoingPanel = findViewById(R.id.ltr_ongoing_panel);
		ongoingTitle = (TextView) findViewById(R.id.ltr_ongoing_title);
		ongoingTitle.setOnClickListener(this);
		emptyText = (TextView) findViewById(R.id.ltr_empty);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needReload) {
			needReload = false;
			loadData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 177 || requestCode == 178 || requestCode == 179) && resultCode == RESULT_OK) {
			needReload = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ltr_tab_success:
			showTab(TAB_SUCCESS);
			break;
		case R.id.ltr_tab_ongoing:
			showTab(TAB_ONGOING);
			break;
		case R.id.ltr_tab_fail:
			showTab(TAB_FAIL);
			break;
		case R.id.ltr_ongoing_title:
			if (nodislist.length() > 0) {
				Intent it = new Intent(this, LTRRecongingPicDetailActivity.class);
				it.putExtra("json", "{\"nodislist\":" + nodislist + "}");
				startActivityForResult(it, 179);
			}
			break;
		}
	}

	private void loadData() {
		BGTask task = new BGTask(false, null, "v2/user/ltr/all", this) {
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				JSONObject obj = (JSONObject) resObj;
				parseSuccess(obj);
				parseFail(obj);
				parseOngoing(obj);
				successList.setAdapter(new LTRListViewAdapter(LTRListActivity.this,
						successRows, successList, true));
				failList.setAdapter(new LTRListViewAdapter(LTRListActivity.this,
						failRows, failList, false));
				ongoingGrid.setAdapter(new LTROnGoingListViewAdapter(
						LTRListActivity.this, ongoingItems));
				updateTabTitles();
				showTab(currentTab);
			}
		};
		task.execute();
	}

	private void updateTabTitles() {
		tabs[TAB_SUCCESS].setText("识别成功(" + countItems(successRows) + ")");
		tabs[TAB_ONGOING].setText("识别中(" + ongoingItems.size() + ")");
		tabs[TAB_FAIL].setText("未能识别(" + countItems(failRows) + ")");
		ongoingTitle.setText(nodislist.length() + "张化验单正在识别中，点击查看或放弃识别");
	}

	private static int countItems(List<List<SectionListItem>> rows) {
		int n = 0;
		for (List<SectionListItem> row : rows) {
			if (!row.isEmpty() && row.get(0).typeid != 0) {
				n += row.size();
			}
		}
		return n;
	}

	private void showTab(int tab) {
		currentTab = tab;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == tab);
			tabs[i].setTextColor(i == tab ? 0xff2bb673 : 0xff666666);
		}
		successList.setVisibility(tab == TAB_SUCCESS ? View.VISIBLE : View.GONE);
		ongoingPanel.setVisibility(tab == TAB_ONGOING ? View.VISIBLE : View.GONE);
		failList.setVisibility(tab == TAB_FAIL ? View.VISIBLE : View.GONE);
		boolean empty;
		if (tab == TAB_SUCCESS) {
			empty = successRows.isEmpty();
		} else if (tab == TAB_ONGOING) {
			empty = ongoingItems.isEmpty();
		} else {
			empty = failRows.isEmpty();
		}
		emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/**
	 * successedLtrOrder 给出日期的顺序，successedLtr 按日期给出化验单；每张化验单的每张图片
	 * 是一个缩略图。
	 */
	private void parseSuccess(JSONObject obj) {
		successRows = parseSections(obj, "successedLtrOrder", "successedLtr", true);
	}

	private void parseFail(JSONObject obj) {
		failRows = parseSections(obj, "failedLtrOrder", "failedLtr", false);
	}

	/**
	 * 按 orderKey 给出的日期顺序，把 groupsKey 里每个日期的化验单的每张图片做成一项
	 * （success 时是 LTRSuccessItem，否则是 LTRFailItem），每个日期一节。
	 */
	private static List<List<SectionListItem>> parseSections(JSONObject obj,
			String orderKey, String groupsKey, boolean success) {
		List<List<SectionListItem>> rows = new ArrayList<List<SectionListItem>>();
		JSONArray order = obj.optJSONArray(orderKey);
		JSONObject groups = obj.optJSONObject(groupsKey);
		if (order == null || groups == null) {
			return rows;
		}
		for (int i = 0; i < order.length(); i++) {
			String time = order.optString(i);
			JSONArray reports = groups.optJSONArray(time);
			if (reports == null || reports.length() == 0) {
				continue;
			}
			List<SectionListItem> row = new ArrayList<SectionListItem>();
			for (int j = 0; j < reports.length(); j++) {
				JSONObject r = reports.optJSONObject(j);
				if (r == null) {
					continue;
				}
				for (JSONObject p : pictures(r)) {
					Object item = success ? successItem(r, p) : failItem(r, p);
					row.add(new SectionListItem(r.optInt("id"), 1, time, item));
				}
			}
			if (!row.isEmpty()) {
				addSection(rows, time, row);
			}
		}
		return rows;
	}

	private static LTRSuccessItem successItem(JSONObject r, JSONObject p) {
		LTRSuccessItem item = new LTRSuccessItem();
		item.id = r.optInt("id");
		item.createtime = r.optString("createtime", null);
		item.hosname = r.optString("hosname", null);
		item.testtime = r.optString("testtime", null);
		item.type = r.optInt("type");
		item.pic = p.optString("pic", null);
		item.picinfo = p.optString("picinfo", null);
		item.picthumb = p.optString("picthumb", null);
		return item;
	}

	private static LTRFailItem failItem(JSONObject r, JSONObject p) {
		LTRFailItem item = new LTRFailItem();
		item.id = r.optInt("id");
		item.createtime = r.optString("createtime", null);
		item.testtime = r.optString("testtime", null);
		item.content = r.optString("content", null);
		item.suggest = r.optString("suggest", null);
		item.pic = p.optString("pic", null);
		item.picinfo = p.optString("picinfo", null);
		item.picthumb = p.optString("picthumb", null);
		return item;
	}

	private void parseOngoing(JSONObject obj) {
		ongoingItems = new ArrayList<SectionListItem>();
		nodislist = new JSONArray();
		JSONArray arr = obj.optJSONArray("onProgressLtr");
		if (arr == null) {
			return;
		}
		for (int j = 0; j < arr.length(); j++) {
			JSONObject r = arr.optJSONObject(j);
			if (r == null) {
				continue;
			}
			nodislist.put(ltrItem(r));
			for (JSONObject p : pictures(r)) {
				LTRProgressItem item = new LTRProgressItem();
				item.id = r.optInt("id");
				item.createtime = r.optString("createtime", null);
				item.hosname = r.optString("hosname", null);
				item.pic = p.optString("pic", null);
				item.picinfo = p.optString("picinfo", null);
				item.picthumb = p.optString("picthumb", null);
				ongoingItems.add(new SectionListItem(item.id, 1, item.createtime, item));
			}
		}
	}

	/**
	 * 识别中的化验单写成 LTRItem 的形式：id、createtime，图片名在 pics、缩略图在 picthumb
	 */
	private static JSONObject ltrItem(JSONObject report) {
		JSONObject item = new JSONObject();
		JSONArray pics = new JSONArray();
		JSONArray thumbs = new JSONArray();
		for (JSONObject p : pictures(report)) {
			pics.put(p.optString("pic"));
			thumbs.put(p.optString("picthumb"));
		}
		try {
			item.put("id", report.optInt("id"));
			item.put("createtime", report.optString("createtime"));
			item.put("pics", pics);
			item.put("picthumb", thumbs);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * 化验单的图片：有 picsInfo 时取其中每一项，否则用化验单自己的 pic 字段
	 */
	private static List<JSONObject> pictures(JSONObject report) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray pics = report.optJSONArray("picsInfo");
		if (pics != null) {
			for (int x = 0; x < pics.length(); x++) {
				JSONObject p = pics.optJSONObject(x);
				if (p != null) {
					list.add(p);
				}
			}
		}
		if (list.isEmpty()) {
			list.add(report);
		}
		return list;
	}

	private static void addSection(List<List<SectionListItem>> rows,
			String time, List<SectionListItem> items) {
		List<SectionListItem> header = new ArrayList<SectionListItem>();
		header.add(new SectionListItem(rows.size(), 0, "上传于" + time, null));
		rows.add(header);
		rows.add(items);
	}
}
