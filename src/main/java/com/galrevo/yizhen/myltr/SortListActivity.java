/*
 * Shows the indicator names from `TableUtil.codeNames` in a drag-to-sort list and, on "完成", sends
 * their new order to the server. `onCreate` must call `initData` before creating the adapter,
 * because the adapter wraps the static `list` that `initData` refills. Drops move items within
 * that same list. Submitting turns each name into its indicator key, joins the keys with commas,
 * and issues a PUT with them. On success it sets `YizhenMedBigTableActivity.isSortUpdate` and
 * closes.
 */
package com.galrevo.yizhen.myltr;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunctionPut;
import com.galrevo.yizhen.client.BGPutTask;
import com.galrevo.yizhen.util.TableUtil;
import com.galrevo.yizhen.view.dragsortlistview.DragSortController;
import com.galrevo.yizhen.view.dragsortlistview.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortListActivity extends ListActivity implements OnClickListener{
	private LinearLayout llBack;
	private Button finishButton;
	TextView mRightTextView;
    TextView mTitleTextView;
    private DragSortListView mDslv;
    private DragSortController mController;
	/**
	 * Static and shared with `DragListAdapter.getList`. Since the adapter is built on this list,
	 * adapter `remove`/`insert` reorder it directly.
	 */
	private static List<String> list = new ArrayList<String>();;
    private DragListAdapter adapter = null;
	/**
	 * Maps each indicator's show name to its key, so the displayed names can be turned into keys
	 * for the request.
	 */
	Map<String, String> codeToShowNameMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_list);
		//初始化标题栏
		ActionBar mActionBar=getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		
		View mCustomView=LayoutInflater.from(this).inflate(R.layout.actionbar_custom_basicinfo_withrightbutton, null);
		mTitleTextView=(TextView) mCustomView.findViewById(R.id.current_activity_text);
		mTitleTextView.setText("排序");
		llBack=(LinearLayout) mCustomView.findViewById(R.id.btn_back);
		llBack.setOnClickListener(this);
		finishButton=(Button) mCustomView.findViewById(R.id.button_submit);
		finishButton.setText("完成");
		finishButton.setOnClickListener(this);
		
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		initData();
		adapter = new DragListAdapter(this, list);
		initadapter();
	}
	
	/**
	 * Moves an item by removing it and then inserting it at the target index. Example: [A,B,C]
	 * with `drop(0,2)` becomes [B,C] and then [B,C,A]. Equal indices are skipped.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
			    String item = adapter.getItem(from);
			    adapter.remove(item);
			    adapter.insert(item, to);
			}
		}
	};
	
	private void initadapter()
	{
		 mDslv = (DragSortListView)this.getListView();
		 mController = buildController(mDslv);
		 mDslv.setFloatViewManager(mController);
		 mDslv.setOnTouchListener(mController);
		 mDslv.setDragEnabled(true);
		 mDslv.setDropListener(onDrop);
		 setListAdapter(adapter);
	}
	/**
	 * Dragging starts from the `imageView1` view in each row; items can be reordered but not
	 * removed by swiping.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.imageView1);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(0);
		return controller;
	}

	public void initData() {
		// The list is cleared first because it is static and would otherwise keep entries from an
		// earlier visit to this screen.
		list.clear();
		for (int i = 0; i < TableUtil.codeNames.length; i++) {
			list.add(TableUtil.codeNames[i]);
		}
		codeToShowNameMap = new HashMap<String, String>();
		for (int i = 0; i < TableUtil.indicatorItems.size(); i++) {
			codeToShowNameMap.put(TableUtil.indicatorItems.get(i).showname,
					TableUtil.indicatorItems.get(i).key);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.button_submit:
			//排序后的数据提交 更新
			final BGPutTask updateTask = new BGPutTask(true, false, "v2/userIndicator/customizedIdsOrder",
					SortListActivity.this, null, null) {
				@Override
				public void onSuccess(APIFunctionPut api, Object resObj) {
					super.onSuccess(api, resObj);
					Toast.makeText(SortListActivity.this, "排序成功", Toast.LENGTH_SHORT).show();
					YizhenMedBigTableActivity.isSortUpdate = true;
					SortListActivity.this.finish();
				}
			};
			// Each listed name is replaced by its key, with commas between entries and none
			// trailing. Example: names for keys a, b and c give "a,b,c".
			String temp = "";
			for(int i=0;i<adapter.getList().size();i++){
				temp += codeToShowNameMap.get(adapter.getList().get(i));
				if(i != adapter.getList().size()-1){
					temp += ",";
				}
			}
			updateTask.setParam("order", temp+"");
			updateTask.execute();
			break;
		}
	}
	
    public static class DragListAdapter extends ArrayAdapter<String> {
        public DragListAdapter(Context context, List<String> variety) {
            super(context, 0, variety);
        }

        /**
         * Returns the activity's static list rather than the adapter's own field; both are the
         * same object, so the order seen here reflects every drop.
         */
        public List<String> getList() {
            return list;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.textandimage, null);
            }
            TextView head = (TextView) convertView.findViewById(R.id.headtext);
                head.setText(getItem(position));
            return convertView;
        }
    }
}
