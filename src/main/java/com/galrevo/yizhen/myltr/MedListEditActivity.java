/*
 * Lets the user pick entries from a fixed list of liver conditions or virus genotypes and saves
 * the choice to the server. The request code in the launching intent picks the list and the
 * category, 209 giving "0", 210 giving "1" and 211 giving "2". onCreate marks the entries that
 * also appear in the intent's JSON list and hands every entry to an IndGridListFragment. On
 * submit, a BGTask posts the ids of griditems to "und/edit", but only while the static modified
 * flag is true. On success it sets BasicInfoMainActivity.dataChanged and finishes with RESULT_OK.
 */
package com.galrevo.yizhen.myltr;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.util.GridListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MedListEditActivity extends FragmentActivity implements View.OnClickListener {

	public static IndGridListFragment gridFragment;
	// 已选中的、全部的
	public static List<GridListAdapter.GridListItem> griditems, griditemsall;
	/**
	 * Static, so it keeps its value across instances of this activity; the submit button sends
	 * nothing while it is false.
	 */
	public static boolean modified = false;

	private int reqcode;
	/**
	 * The first 13 names of allnames are conditions, used for codes 209 and 210. The remaining 10
	 * are genotypes, used for code 211.
	 */
	private static final int tsize = 13;
	private static final String[] allnames = {
		"大三阳肝炎", "大三阳携带", "小三阳肝炎", "小三阳携带", "丙肝", "肝纤维化", "肝硬化（失代偿期）", "肝硬化（代偿期）", "脂肪肝", "酒精肝", "肝癌", "药物性肝炎", "肝衰竭", 
		"乙肝病毒基因A型", "乙肝病毒基因B型", "乙肝病毒基因C型", "乙肝病毒基因D型", "乙肝病毒基因E型", "乙肝病毒基因F型", "乙肝病毒基因G型", "丙肝病毒基因1型", "丙肝病毒基因2型", "丙肝病毒基因3型"
	};					
	private BasicInfoMainActivity.BasicInfoListItem[] alllist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_ind);
		
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_custom_basicinfo_withleftrightbutton, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		// 左边按钮
		Button cancelButton = (Button) mCustomView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		cancelButton.setText("取消");
		// 右边按钮
		Button completeButton = (Button) mCustomView.findViewById(R.id.btn_submit);
		completeButton.setOnClickListener(this);
		completeButton.setText("完成");
		
		// When the intent carries no request code, 209 is assumed, which gives the "当前疾病" title
		// and category "0".
		reqcode = getIntent().getIntExtra("requestcode", 209);
		switch(reqcode) {
		case 209:
			TextView activityName = (TextView) mCustomView.findViewById(R.id.current_activity_text);
			activityName.setText("当前疾病");
			// category is sent with the edit request on submit, so each list is saved under its
			// own category.
			category = "0";
			break;
		case 210:
			activityName = (TextView) mCustomView.findViewById(R.id.current_activity_text);
			activityName.setText("病史");
			category = "1";
			break;
		case 211:
			activityName = (TextView) mCustomView.findViewById(R.id.current_activity_text);
			activityName.setText("病毒基因库");
			category = "2";
			break;
		}
		
		switch(reqcode) {
		case 209:
		case 210:
			// For codes 209 and 210, each entry gets id i + 1, so the 13 conditions get ids 1 to
			// 13.
			alllist = new BasicInfoMainActivity.BasicInfoListItem[tsize];
			for (int i = 0; i < tsize; ++ i) {
				BasicInfoMainActivity.BasicInfoListItem bi = new BasicInfoMainActivity.BasicInfoListItem();
				if(i < tsize) bi.id = i + 1;
				else bi.id = i + 8;
				bi.name = allnames[i];
				bi.type = 0;
				alllist[i] = bi;
			}
			break;
		case 211:
			// For code 211, the array holds only the 10 genotype names: i runs from 13 to 22, each
			// id is i + 7 (20 to 29), and each entry is stored at i - tsize (0 to 9).
			alllist = new BasicInfoMainActivity.BasicInfoListItem[allnames.length - tsize];
			for (int i = tsize; i < allnames.length; ++ i) {
				BasicInfoMainActivity.BasicInfoListItem bi = new BasicInfoMainActivity.BasicInfoListItem();
				if(i < tsize) bi.id = i + 1;
				else bi.id = i + 7;
				bi.name = allnames[i];
				bi.type = 0;
				alllist[i - tsize] = bi;
			}
			break;
		}
		
		String title = getIntent().getStringExtra("title");
		String lsitstr = getIntent().getStringExtra("list");		// JSON列表
		String toptitle = getIntent().getStringExtra("toptitle");	// 页面名称
		if(toptitle != null && !toptitle.equals("")) {
			setTitle(toptitle);
		}

		// If the "list" extra is missing or is not valid JSON, arr stays null, the stack trace is
		// printed, and null is passed on to parserList.
		JSONArray arr = null;
		try {
			arr = new JSONArray(lsitstr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The lists and the fragment are built only on first creation; when the activity is
		// recreated, the fragment manager restores the fragment, and the static lists keep their
		// earlier contents.
		if (savedInstanceState == null) {
			griditems = BasicInfoMainActivity.parserList(arr);
			griditemsall = new ArrayList<GridListAdapter.GridListItem>();
			for(BasicInfoMainActivity.BasicInfoListItem e : alllist) {
	    		GridListAdapter.GridListItem griditem = new GridListAdapter.GridListItem();
				griditem.id = e.id;
				griditem.showname = e.name;
				griditem.extra = e;
				griditem.isSelected = 0; 
				// An entry counts as selected only when both its id and its name match an item
				// from the intent's list.
				for(GridListAdapter.GridListItem item : griditems) {
					if(item.id == e.id && e.name.equals(item.showname)) {
						griditem.isSelected = 1; 
						break;
					}
				}
				
				griditemsall.add(griditem);
			}

			gridFragment = IndGridListFragment.newInstance(title, griditemsall, gridListener);
			getSupportFragmentManager().beginTransaction().replace(R.id.container1, gridFragment).commit();
		}
	}

	private AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	private String category = null;
	private String url = "und/edit";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_submit:
			// When nothing was modified, the submit button does nothing and the activity stays
			// open.
			if(modified) {
				BGTask task = new BGTask(true, null, url, MedListEditActivity.this) {

					@Override
					public void onSuccess(APIFunction api, Object resObj) {
						// dataChanged is set before finishing so that BasicInfoMainActivity can
						// see the data changed; setResult must come before finish() for RESULT_OK
						// to reach the caller.
						super.onSuccess(api, resObj);
						BasicInfoMainActivity.dataChanged = true;
						MedListEditActivity.this.setResult(RESULT_OK);
						MedListEditActivity.this.finish();
					}
				};
				
				// 从griditems中获取所有原始数据id 
				String iids = "";
				// The ids are joined with underscores, so griditems with ids 3, 7 and 12 give
				// "3_7_12".
				for(int i = 0; i < griditems.size(); i ++) {
					if(iids == "") {
						iids += griditems.get(i).id;
					} else {
						iids += "_" + griditems.get(i).id;
					}
				}
				
				// An empty griditems sends "0" as the did value instead of an empty string.
				if(iids == "") {
					iids = "0";
				}
				
				task.setParam("category", category);	// 本次id的category
				task.setParam("did", iids);
				task.execute();
			}
			break;
		}
	}

}
