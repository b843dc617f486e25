/*
 * Lets the user tick, row by row or all at once, either indicator items or date keys from
 * TableUtil, chosen by the "source" intent extra (0 or 1). onCreate reads source, sizes the
 * matching Boolean flag array to the table and fills it with false, then builds a list whose rows
 * mirror that array. Row checkboxes, row clicks and the select-all box all write into the same
 * array. The finish button copies the array reference and an update flag into LTRShareActivity's
 * static fields before closing; the back button closes without writing anything there.
 */
package com.galrevo.yizhen.myltr;

import android.app.ActionBar;
import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.util.TableUtil;

import java.util.List;
import java.util.Map;

public class LTRShareContentActivity extends FragmentActivity implements View.OnClickListener {
	
	private TextView mTitleTextView;
	private LinearLayout llBack;
	private Button finishButton;
	private ListView lv;
	private LinearLayout llSelectAll;
	private CheckBox cbSelectAll;
	
	public static Map<String, String> symptomMap = null;
	private List<String> symptomOrd;
	
	/**
	 * Mode read from the intent: 0 selects indicators, 1 selects times, and any other value leaves
	 * both flag arrays null and the list at zero rows.
	 */
	private int source = -1;

	private ListAdapter listadapter;
	
	/**
	 * Only the array matching source is allocated; entry i holds the checked state of list row i,
	 * so its length must equal getCount().
	 */
	private Boolean[] isIndexSelected;
	private Boolean[] isTimeSelected;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview);

		// 自定义ActionBar
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_basicinfo_withrightbutton, null);
		mTitleTextView = (TextView) mCustomView.findViewById(R.id.current_activity_text);
		// 标题设置
		source = getIntent().getIntExtra("source", -1);
		switch (source) {
		case 0:
			mTitleTextView.setText("指定指标");
			isIndexSelected = new Boolean[TableUtil.indicatorItems.size()];
			for (int i = 0; i < isIndexSelected.length; i++) {
				isIndexSelected[i] = false;
			}
			break;
		case 1:
			mTitleTextView.setText("指定时间");
			isTimeSelected = new Boolean[TableUtil.dateKey.length];
			for (int i = 0; i < isTimeSelected.length; i++) {
				isTimeSelected[i] = false;
			}
			break;
		default:
			break;
		}

		// 返回按钮设置
		llBack = (LinearLayout) mCustomView.findViewById(R.id.btn_back);
		llBack.setOnClickListener(this);
	
		// 完成按钮设置
		finishButton = (Button) mCustomView.findViewById(R.id.button_submit);
		finishButton.setText("完成");
		finishButton.setOnClickListener(this);
		

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		// 自定义ActionBar结束
		
		llSelectAll = (LinearLayout) findViewById(R.id.ll_select_all);
		llSelectAll.setOnClickListener(this);
		
		cbSelectAll = (CheckBox) findViewById(R.id.cb_select_all);
		// Sets every flag of the active array to the new checked state; with a source other than 0
		// or 1 neither loop runs.
		cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (source == 0) {
						for (int i = 0; i < isIndexSelected.length; i++) {
							isIndexSelected[i] = true;
						}
					} else if (source == 1) {
						for (int i = 0; i < isTimeSelected.length; i++) {
							isTimeSelected[i] = true;
						}
					}
				} else {
					if (source == 0) {
						for (int i = 0; i < isIndexSelected.length; i++) {
							isIndexSelected[i] = false;
						}
					} else if (source == 1) {
						for (int i = 0; i < isTimeSelected.length; i++) {
							isTimeSelected[i] = false;
						}
					}
				}
				
				// The adapter's observer registration is empty, so notifyDataSetChanged reaches no
				// ListView; installing a fresh adapter is what makes visible rows re-read the
				// flags.
				if (listadapter != null) {
					listadapter = new ListAdapter(LTRShareContentActivity.this);
					lv.setAdapter(listadapter);
					listadapter.notifyDataSetChanged();
				}
			}
		});

		lv = (ListView) findViewById(R.id.lv);
		initData();
	}

	/**
	 * Called at the end of onCreate, after lv is found, so lv is non-null here.
	 */
	public void initData() {
		listadapter = new ListAdapter(this);
		lv.setAdapter(listadapter);
		listadapter.notifyDataSetChanged();

	}

	public class ListAdapter extends BaseAdapter {
		protected Activity activity;

		class ViewHold {
			RelativeLayout ll;
			TextView tv;
			CheckBox cb;
		}

		public ListAdapter(Activity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Row count follows source, e.g. a dateKey of length 7 with source 1 gives 7 rows; any
			// other source gives 0.
			int size = 0;
			switch (source) {
			case 0:
				size = TableUtil.indicatorItems.size();
				break;
			case 1:
				size = TableUtil.dateKey.length;
				break;
			default:
				break;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHold viewHold;
			final int index = position;
			// Rows are recycled: a new row is inflated only when no convertView is offered, and
			// the holder stored as the tag saves repeated view lookups.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = LayoutInflater.from(activity).inflate(R.layout.activity_listitem_checkbox, parent, false);
				viewHold.ll = (RelativeLayout) convertView.findViewById(R.id.ll_listitem);
				viewHold.tv = (TextView) convertView.findViewById(R.id.tv);
				viewHold.cb = (CheckBox) convertView.findViewById(R.id.cb);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			
			switch (source) {
			case 0:
				viewHold.tv.setText(TableUtil.indicatorItems.get(index).showname);
				// The listener is replaced before setChecked, so a recycled checkbox's previous
				// listener cannot write this row's state into the old row's index.
				viewHold.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							isIndexSelected[index] = true;
						} else {
							isIndexSelected[index] = false;
						}
					}
				});
				viewHold.cb.setChecked(isIndexSelected[index]);
				// Tapping anywhere on the row flips the checkbox, which then updates the flag
				// through the listener above.
				viewHold.ll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						viewHold.cb.setChecked(!viewHold.cb.isChecked());
					}
				});
				break;
			case 1:
				viewHold.tv.setText(TableUtil.dateKey[index]);
				viewHold.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							isTimeSelected[index] = true;
						} else {
							isTimeSelected[index] = false;
						}
					}
				});
				viewHold.cb.setChecked(isTimeSelected[index] ? true : false);
				viewHold.ll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						viewHold.cb.setChecked(!viewHold.cb.isChecked());
					}
				});
				break;
			default:
				break;
			}
			
			
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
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
		switch (v.getId()) {
		// 监听返回按钮事件
		case R.id.btn_back:
			finish();
			break;
		// Hands the whole flag array, not a copy, to LTRShareActivity and raises its update flag;
		// nothing is written there for a source other than 0 or 1.
		case R.id.button_submit:
			if (source == 0) {
				LTRShareActivity.isIndexUpdate = true;
				LTRShareActivity.isIndexSelected = isIndexSelected;
			} else if (source == 1) {
				LTRShareActivity.isTimeUpdate = true;
				LTRShareActivity.isTimeSelected = isTimeSelected;
			}
			finish();
			break;
		case R.id.ll_select_all:
			// Only flips the box; the array update itself happens in the checked-change listener.
			cbSelectAll.setChecked(cbSelectAll.isChecked() ? false : true);
			break;
		default:
			break;
		}

	}

}
