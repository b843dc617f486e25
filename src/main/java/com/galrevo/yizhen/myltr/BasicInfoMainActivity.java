/*
 * Shows three fixed rows, titled by NAMES, each with a one-line summary fetched from "und/list",
 * and opens MedListEditActivity to edit the tapped row's list. reloadData parses the three JSON
 * arrays and keeps their raw JSON strings for the editor. It writes the summaries into the static
 * NAMES2 array and sets a fresh adapter that reads NAMES and NAMES2 by position. When an editor
 * returns RESULT_OK, onActivityResult sets a flag and onPostResume fetches the data again once.
 */
package com.galrevo.yizhen.myltr;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.util.GridListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasicInfoMainActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * The order of these titles fixes rows 0 to 2, request codes 209 to 211 and the arrays matched
	 * to them in reloadData.
	 */
	private static String[] NAMES = {"当前疾病","病史","病毒基因库"};
	/**
	 * One summary per title. The array is static, so every instance shares it and it survives
	 * recreation until the next reload overwrites it.
	 */
	private  static String[] NAMES2 = {" "," "," "};
	private TextView mTitleTextView;
	private basicInfoAdapter listadapter;
	private ListView listview;
	private LinearLayout llBack;
	public static Boolean dataChanged = false;
	private List<GridListAdapter.GridListItem> currentList,hisList,geneList;
	/**
	 * The raw JSON text of each array is passed unchanged to the editor as its "list" extra. It is
	 * null until the first response, so a tap before then sends a null list.
	 */
	private String currStr,disHisStr,virusStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basicinfo_main);
		// Every create fetches, so a recreated activity gets its list and the editors' JSON back.
		reloadData();
		//ActionBar
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);

		View mCustomView = mInflater.inflate(R.layout.actionbar_custom_basicinfo, null);
		mTitleTextView = (TextView) mCustomView .findViewById(R.id.current_activity_text);
		mTitleTextView.setText("确诊病情");
		llBack = (LinearLayout) mCustomView .findViewById(R.id.btn_back);
		llBack.setOnClickListener(this);
		
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		//list
		listview = (ListView) findViewById(R.id.activity_basic_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Each position maps to one list and request code: 0 is disList with 209, 1 is
				// disHisList with 210, and 2 is virusList with 211. The code is also sent as the
				// "requestcode" extra.
				switch(position){
				case 0:
					Intent it1=new Intent(BasicInfoMainActivity.this,MedListEditActivity.class);
					it1.putExtra("requestcode", 209);
					it1.putExtra("title", "");
					it1.putExtra("list", currStr);
					startActivityForResult(it1, 209);
					break;
				case 1:
					Intent it2=new Intent(BasicInfoMainActivity.this,MedListEditActivity.class);
					it2.putExtra("requestcode", 210);
					it2.putExtra("title", "");
					it2.putExtra("list", disHisStr);
					startActivityForResult(it2, 210);
					break;
				case 2:
					Intent it3=new Intent(BasicInfoMainActivity.this,MedListEditActivity.class);
					it3.putExtra("requestcode", 211);
					it3.putExtra("title", "");
					it3.putExtra("list", virusStr);
					startActivityForResult(it3, 211);
					break;
				}
			}
		});
	}
	
	/**
	 * Set in onActivityResult and consumed in onPostResume, so the data is fetched once per saved
	 * edit after the activity is resumed again.
	 */
	private boolean mReturningWithResult = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 210:
		case 209:
		case 211:
			// A cancelled edit leaves the flag unset, so no request is made.
			if (resultCode == Activity.RESULT_OK) {
				mReturningWithResult = true;
			}
			break;
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (mReturningWithResult) {
			mReturningWithResult = false;
			reloadData();
		}
	}
	
	public void reloadData(){
		BGTask task = new BGTask(true, null, "und/list", this){
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				// This expects a non-null object response. Each of the three keys is read twice,
				// once to parse the array and once to keep its string for the editor.
				JSONObject jsonrootobj = (JSONObject) resObj;

				currentList = parserList(jsonrootobj.optJSONArray("disList")); //解析current
				currStr = jsonrootobj.optJSONArray("disList").toString();
				hisList = parserList(jsonrootobj.optJSONArray("disHisList"));  //解析history
				disHisStr = jsonrootobj.optJSONArray("disHisList").toString();
				geneList = parserList(jsonrootobj.optJSONArray("virusList")); //解析geneTag 
				virusStr = jsonrootobj.optJSONArray("virusList").toString();
				
				// The summary is the last entry's name, with "..." added when there are more
				// entries. So ["A","B","C"] gives "C...", ["A"] gives "A", and an empty list gives
				// a single space.
				if (currentList.size() != 0) {
					NAMES2[0] = currentList.get(currentList.size() - 1).showname;
					if (currentList.size() > 1) {
						NAMES2[0] += "...";
					}
				}else{
					NAMES2[0] = " ";
				}
				
				if (hisList.size() != 0) {
					NAMES2[1] = hisList.get(hisList.size() - 1).showname;
					if (hisList.size() > 1) {
						NAMES2[1] += "...";
					}
				}else{
					NAMES2[1] = " ";
				}
				
				if (geneList.size() != 0) {
					NAMES2[2] = geneList.get(geneList.size() - 1).showname;
					if (geneList.size() > 1) {
						NAMES2[2] += "...";
					}
				}else{
					NAMES2[2] = " ";
				}
				
				// A new adapter is set on every load. Its observer methods are empty, so setting
				// the adapter, not notifyDataSetChanged, is what redraws the rows.
				listadapter = new basicInfoAdapter(BasicInfoMainActivity.this) ;
				listview.setAdapter(listadapter);
				listadapter.notifyDataSetChanged();
			}

		};
		task.execute();
	}
	
	/**
	 * Target type filled by MyJSONParser. Only id and name are copied into grid items, and the
	 * whole object is kept as extra.
	 */
	public static class BasicInfoListItem {
		public int type;
		public int id;
		public String name;
	} 

	public static List<GridListAdapter.GridListItem> parserList (JSONArray list){
		List<GridListAdapter.GridListItem> griditems = new ArrayList<GridListAdapter.GridListItem>();

		// The array is sized to the JSON length before it is filled, so the loop below visits one
		// slot per JSON entry.
		BasicInfoListItem[] items = new BasicInfoListItem[list.length()];
		try {
			MyJSONParser.insertArrayFromJSONNormal(items, list);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		for (BasicInfoListItem item : items) {
			GridListAdapter.GridListItem griditem = new GridListAdapter.GridListItem ();
			griditem.id = item.id ;
			griditem.showname = item.name ;
			griditem.extra = item ;
			griditems.add(griditem);
		}
		return griditems;
	}
	
	/**
	 * Adapter over the two static arrays: getCount is NAMES.length, there is a single view type,
	 * and rows are reused through convertView.
	 */
	public class basicInfoAdapter extends BaseAdapter{
		protected Activity activity;
		public basicInfoAdapter ( Activity activity) {
			this.activity = activity ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(BasicInfoMainActivity.this);
				convertView = inflater.inflate(R.layout.activity_basicinfo_listitem, parent, false);
			}

			TextView title = (TextView)convertView.findViewById(R.id.basicinfo_listitem_title);
			title.setText(NAMES[position]);

			TextView content = (TextView)convertView.findViewById(R.id.basicinfo_listitem_infos);
			content.setText(NAMES2[position]);

			return convertView;
		}

		@Override
		public int getCount() {
			return NAMES.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns no item, because the click handler works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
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
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back button in the custom action bar is wired to this listener.
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}	
	}

}
