/*
 * Shows the user's medicine records in a list fragment that loads them from the
 * "emr/medicinemanagement/list" endpoint, and opens MedHisEditActivity to add (request 242) or
 * edit (request 241) a record. Both request codes come back to this activity's onActivityResult,
 * which sets a flag so that onPostResume reloads the fragment once, marks the "timeline" and
 * "relative" caches for refresh, and reports RESULT_OK to its caller. Long-pressing a row deletes
 * that record after confirmation and then follows the same reload, result and cache path. The
 * no-data views are static fields that the fragment fills in onCreateView and clears in
 * onDestroyView.
 */
package com.galrevo.yizhen.myltr;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.MedHisItem;
import com.galrevo.yizhen.util.APICache;
import com.galrevo.yizhen.util.AppSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedHisMainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Passed to the fragment through its arguments, where reload reads it back as the request
	 * path.
	 */
	private static final String url = "emr/medicinemanagement/list";

	private LinearLayout llBack;
	private Button addButton;
	private TextView mTitleTextView;
	/**
	 * Set when a reload is due; onPostResume consumes it so one resume triggers at most one
	 * reload.
	 */
	private boolean mReturningWithResult = false;

	private MedHisListFragment fragment;
	/**
	 * Static so the nested static fragment can reach them; they are only valid between the
	 * fragment's onCreateView and onDestroyView.
	 */
	static LinearLayout llNodata;
	static ImageView ivNodata;
	static TextView tvNodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_med_his_main);

		// 自定义ActionBar
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_basicinfo_withrightbutton, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		// 标题设置
		mTitleTextView = (TextView) mCustomView.findViewById(R.id.current_activity_text);
		mTitleTextView.setText("用药记录");

		// 返回按钮设置
		llBack = (LinearLayout) mCustomView.findViewById(R.id.btn_back);
		llBack.setOnClickListener(this);

		// 添加按钮设置
		addButton =  (Button)mCustomView.findViewById(R.id.button_submit);
		addButton.setOnClickListener(this);
		addButton.setText("添加");
				
		// On recreation the fragment manager has already restored the fragment, so it is looked up
		// in the container instead of being added a second time.
		if (savedInstanceState == null) {
			fragment = MedHisListFragment.newInstance(url);
			
			getSupportFragmentManager().beginTransaction().add(R.id.container,fragment).commit();
		} else {
			fragment = (MedHisListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}

		
		// Set unconditionally so that the first onPostResume loads the list.
		mReturningWithResult = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 242: 新建, 241: 编辑
		if ((requestCode == 242 || requestCode == 241) && (resultCode == Activity.RESULT_OK)) {
			mReturningWithResult = true;
			setResult(Activity.RESULT_OK);
			markDataModified();
		}
	}

	public void markDataModified() {
		APICache.setNeedRefresh(this, "timeline");
		APICache.setNeedRefresh(this, "relative");
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (mReturningWithResult) {
			mReturningWithResult = false;
			reload();
		}
	}

	public void reload() {
		fragment.reload();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 监听返回按钮事件
		case R.id.btn_back:
			finish();
			break;
		case R.id.button_submit:{
			// Request 242 marks a new record; the edit path uses 241 from the fragment.
			Intent intent = new Intent(this, MedHisEditActivity.class);//新建
			startActivityForResult(intent, 242);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Wraps a fixed array; it never notifies observers, so new data is shown by setting a new
	 * adapter.
	 */
	public static class MedHisListViewAdapter implements ListAdapter {

		Activity activity;

		MedHisItem[] items;

		public MedHisListViewAdapter(Activity act, MedHisItem[] arrs) {
			activity = act;
			items = arrs;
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
			// Ids come from each record's mhid, which is why hasStableIds reports true.
			return items[position].getMhid();
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.medhis_listview_item, parent, false);
			}

			MedHisItem item = items[position];

			TextView name = (TextView) convertView.findViewById(R.id.medhis_name);
			name.setText(item.getMedicinename());

			TextView period = (TextView) convertView.findViewById(R.id.medhis_period);
			// Shows "begin ~ end", with the tonow string in place of the stop date while isuse is
			// positive.
			String p = "" + item.getBegindate() + " ~ "
					+ (item.isuse > 0 ? activity.getString(R.string.tonow) : item.getStopdate());
			period.setText(p);

			TextView resistant = (TextView) convertView.findViewById(R.id.is_resistant);
			resistant.setText(item.getResistant() == 1 ? "耐药" : "不耐药");

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return items.length == 0;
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

	public static class MedHisListFragment extends Fragment {

		public void reload() {
			// Runs the list request in the background; every successful response replaces the
			// whole adapter.
			final String url = this.getArguments().getString("url");
			BGTask task = new BGTask(true, null, url, getActivity(), null) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					// The response can arrive after the view is destroyed, when the static no-data
					// views are already null; returning here avoids touching them.
					if (getView() == null) {
						return;
					}

					JSONArray arr = ((JSONObject) resObj).optJSONArray("list");
					
					// A missing or empty "list" array shows the no-data panel with the medication
					// image and text.
					if(arr != null && arr.length() > 0){
						llNodata.setVisibility(View.GONE);
					}else{
						llNodata.setVisibility(View.VISIBLE);
						ivNodata.setBackgroundResource(R.drawable.no_medication);
						tvNodata.setText("尚无用药 ");
					}

					// Sized to the response, or zero when it has no array; parse errors are only
					// printed, so some slots may stay null.
					list = new MedHisItem[arr != null ? arr.length() : 0];
					try {
						if (arr != null) {
							MyJSONParser.insertArrayFromJSONNormal(list, arr);
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NegativeArraySizeException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					

					// Drops unfilled slots so the adapter and the click handlers index only real
					// records.
					list = withoutNulls(list);
					adatper = new MedHisListViewAdapter(getActivity(), list);
					listview.setAdapter(adatper);
				}
			};
			task.execute();
		}

		public static MedHisListFragment newInstance(String url) {
			MedHisListFragment fragment = new MedHisListFragment();
			Bundle args = new Bundle();
			args.putString("url", url);
			fragment.setArguments(args);

			return fragment;
		}

		
		MedHisListViewAdapter adatper;
		ListView listview;
		MedHisItem[] list;
		/**
		 * Stores the long-pressed position so the dialog's confirm handler, which runs later,
		 * knows which record to delete.
		 */
		protected int longSelectedItem;

		public MedHisListFragment() {
			super();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_medhis_list, container, false);
			
			llNodata = (LinearLayout) rootView.findViewById(R.id.ll_nodata);
			ivNodata = (ImageView) rootView.findViewById(R.id.iv_nodata);
			tvNodata = (TextView) rootView.findViewById(R.id.tv_nodata);
			
			listview = (ListView) rootView.findViewById(R.id.rel_listview);
			listview.setLongClickable(true);
			listview.setClickable(true);
			listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			// 单项点击事件
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Uses the fragment's list, which is the same array the current adapter shows,
					// so position lines up with the row tapped.
					MedHisItem item = list[position];

					Intent intent = new Intent(getActivity(), MedHisEditActivity.class);//编辑
					
					intent.putExtra("item", MyJSONParser.parseObjectToJSONClass(item).toString());
					
					// Started through the activity, so the result reaches
					// MedHisMainActivity.onActivityResult with code 241.
					getActivity().startActivityForResult(intent, 241);
				}
			});

			// 长按删除处理
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					longSelectedItem = position;
					new AlertDialog.Builder(getActivity())
					    .setMessage("将要刪除该用药记录，是否继续？")
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) { 
					        	
					        	final MedHisItem t = list[longSelectedItem];
					        	
						    	BGTask task =  new BGTask(true, null, "emr/medicinemanagement/delete", getActivity()){
						    		public void onSuccess(APIFunction api, Object resObj) {
						    			super.onSuccess(api, resObj);
						    			AppSetting.saveTableUpdate("true");
						    			((MedHisMainActivity)MedHisListFragment.this.getActivity()).reload();
						    			((MedHisMainActivity)MedHisListFragment.this.getActivity()).setResult(Activity.RESULT_OK);
						    			((MedHisMainActivity)MedHisListFragment.this.getActivity()).markDataModified();
						    		}
						    	};
						    	
						    	// The record is identified to the delete endpoint by its mhid,
						    	// sent as a decimal string.
						    	task.setParam("mhid", (new StringBuilder()).append(t.getMhid()).toString());
						    	task.execute();
					        }
					     })
					     .setNegativeButton(android.R.string.no, null).show();
					
					// Returning true consumes the long press, so the row's click handler does not
					// also open the editor.
					return true;
				}
			});
			return rootView;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Clears the shared static views so they do not outlive this view hierarchy.
			llNodata = null;
			ivNodata = null;
			tvNodata = null;
		}

		/**
		 * Two passes: count non-null entries, then copy them in order, e.g. [a, null, b] gives n =
		 * 2 and returns [a, b]; an empty input returns an empty array.
		 */
		private static MedHisItem[] withoutNulls(MedHisItem[] arr) {
			int n = 0;
			for (MedHisItem i : arr) {
				if (i != null) n++;
			}
			MedHisItem[] out = new MedHisItem[n];
			n = 0;
			for (MedHisItem i : arr) {
				if (i != null) out[n++] = i;
			}
			return out;
		}

	}

}
