/*
 * Shows case suggestions passed in as a JSON string under the intent extra "json". Its "list"
 * array is parsed into CaseSuggestion objects, sorted by type and handed to the inner adapter.
 * Each row shows the suggestion text, a state icon and label chosen by type, and a nested list of
 * related questions. Taps on those question rows reach the activity's onClick, which reads the
 * question stored in the row's tag and opens QueDetailActivity with it as JSON.
 */
package com.galrevo.yizhen.related;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.CaseQueLIst;
import com.galrevo.yizhen.client.entity.CaseSuggestion;
import com.galrevo.yizhen.client.entity.HepQueListItem;
import com.galrevo.yizhen.hep.QueDetailActivity;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseSuggestionActivity extends FragmentActivity implements Comparator<CaseSuggestion>,View.OnClickListener {

	
	private ListView listview;
	private SuggestListAdapter listadapter;
	private CaseSuggestion[] list;
	/**
	 * Sort rank indexed by suggestion type, where lower ranks sort first. The resulting order is
	 * type 0, then type 2 (建议做), then type 3 (可以做), then type 1 (不建议做).
	 */
	private static int[] weight = {0,3,1,2};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_suggestion);
		
		String jsonstr = getIntent().getStringExtra("json");
		// Without the extra, no adapter is set and the list stays empty.
		if(jsonstr != null) {
			JSONArray arr;
			try {
				JSONObject obj = new JSONObject(jsonstr);
				arr = obj.optJSONArray("list");
				if(arr.length() <=0) {
					Toast.makeText(this, "没有建议", Toast.LENGTH_LONG).show();
					finish();
				}
				list = new CaseSuggestion[arr.length()];
				MyJSONParser.insertArrayFromJSON(list, arr);
				Arrays.sort(list,this);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			
			listview = (ListView) findViewById(R.id.rel_listview);
			listadapter = new SuggestListAdapter(this,list);
			listview.setAdapter(listadapter);
		}
		
		
		
	}


	@Override
	public int compare(CaseSuggestion lhs, CaseSuggestion rhs) {
		// Ranks lie in 0..3, so the difference cannot overflow, but type must also lie in 0..3 or
		// the lookup throws ArrayIndexOutOfBoundsException. Example: lhs type 2 (rank 1) against
		// rhs type 1 (rank 3) gives -2, so lhs comes first.
		return weight[lhs.type] - weight[rhs.type];
	}


	/**
	 * Serves a fixed array of suggestions as a single view type, reusing recycled row views passed
	 * in by the list.
	 */
	public class SuggestListAdapter extends BaseAdapter implements View.OnClickListener {

		protected Activity activity;
		protected CaseSuggestion[] items;

		public SuggestListAdapter(Activity activity, CaseSuggestion[] items) {
			this.activity = activity;
			this.items = items;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			CaseSuggestion c = items[position];
			if (view == null) {
				LayoutInflater vi = activity.getLayoutInflater();
				view = vi.inflate(R.layout.casesuggestion_listview_item, parent,false);
			}

			TextView tx = (TextView) view.findViewById(R.id.content);
			tx.setText(c.content);
			
			ImageView img=(ImageView)view.findViewById(R.id.state_image);
			TextView state=(TextView)view.findViewById(R.id.state_text);
			
			// Type 0 falls to the default case, which clears the image and state text that a
			// recycled row showed before.
			switch(c.type)
			{
			case 1: 
				//不建议做
				img.setImageResource(R.drawable.not_recommended);
				state.setText("不建议做");
				state.setTextColor(activity.getResources().getColor(R.color.state_red));
				break;
				
			case 2:
				//建议做
				img.setImageResource(R.drawable.recommend);
				state.setText("建议做");
				state.setTextColor(activity.getResources().getColor(R.color.state_blue));
				break;
				
			case 3:
				//可以做
				img.setImageResource(R.drawable.can_do);
				state.setText("可以做");
				state.setTextColor(activity.getResources().getColor(R.color.state_orange));
				break;
				
			default:
				img.setImageDrawable(null);
				state.setText("");
				break;
			}
			
			
            LinearLayout list =(LinearLayout) view.findViewById(R.id.suggcase_listview);
            
            // The row's tag holds the id of the suggestion it last showed, or -1 when it has none.
            // When that id matches the current suggestion, the question sub-list is kept as it is
            // instead of being inflated again.
            Object tag =  view.getTag();
            int tid = -1;
            if(tag != null)
            	tid = ((Integer)tag).intValue();
            if(tid != c.id)   //重复NewView 时不用重建底下的列表
            {
	            list.removeAllViews();
		        for(CaseQueLIst q : c.quelist){
		        	View v =  activity.getLayoutInflater().inflate(R.layout.casesuggestionque_listview_item, list,false);
		        	// Question rows click through to the hosting activity, so the activity given
		        	// to the adapter must implement View.OnClickListener or this cast throws
		        	// ClassCastException. The tag carries the CaseQueLIst that the activity's
		        	// onClick reads back.
		        	v.setOnClickListener((View.OnClickListener) activity);
		        	v.setTag(q);
	                TextView  tx2 = (TextView)v.findViewById(R.id.que);
	                tx2.setText(q.title);
	                list.addView(v);
	            }
            }
            
            // Set only after the sub-list is built, so a later reuse of this row for the same id
            // can skip rebuilding it.
            view.setTag(c.id);

			return view;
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
			return items[position].id;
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
			return items.length==0;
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
		// The tag is the CaseQueLIst set in getView. Its id, related id, collect flag and title
		// are copied into a HepQueListItem and sent as a JSON string under "que".
		CaseQueLIst c = (CaseQueLIst) v.getTag();
		Intent it= new Intent(this,QueDetailActivity.class);
		HepQueListItem cas = new HepQueListItem();
		cas.id = c.id;
		cas.relatedqueid = c.relatedqueid;
		cas.iscollect = c.collect;
		cas.q = c.title;
		it.putExtra("que", MyJSONParser.parseObjectToJSONClass(cas).toString());
		startActivity(it);
	}
}
