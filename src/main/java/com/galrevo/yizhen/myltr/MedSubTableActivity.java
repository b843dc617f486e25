/*
 * Shows a read-only table with a fixed left column and a right part that scrolls horizontally. Its
 * data comes from the static indicatorItems, indicatorDetailsItems, bigTable, isHealthy and
 * dateKey fields of LTRShareActivity. onCreate hides the action bar and calls initViews, then
 * loadData. loadData builds the header row in code: a "用药周期" cell, a "B超" cell, and one cell for
 * each column of bigTable[0]. It then attaches MyLeftSubAdapter and MyRightSubAdapter to the two
 * lists. onClick acts only on the back button, which closes the activity.
 */
package com.galrevo.yizhen.myltr;

import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.IndicatorDetailsItem;
import com.galrevo.yizhen.client.entity.IndicatorItem;
import com.galrevo.yizhen.util.NoScrollListView;
import com.galrevo.yizhen.util.SyncHorizontalScrollView;
import com.galrevo.yizhen.util.UtilTools;

import java.util.List;

public class MedSubTableActivity extends FragmentActivity implements View.OnClickListener {

	TextView popTitle, popDetail, popTitle2, popIndexTitle, popIndexDetail, popType, popValue, popRange, popHosp;
	View touchSource;
	public List<IndicatorItem> indicatorItems;
	public List<IndicatorDetailsItem> indicatorDetailsItems;
	/**
	 * These static fields are assigned by loadData from LTRShareActivity's fields of the same
	 * names. They point to the same arrays, not copies.
	 */
	static String[][] bigTable;
	static int[][] isHealthy;
	static String[] dateKey;
	Handler handler;
	Button cancelBtn, cancelShareBtn, detailBtn, backBtn, medltrBtn, medrecordBtn2, cancelBtn2;
	PopupWindow popMeddetail = null, popMedcadence = null, popIndexdetail = null, popShare = null;
	private SyncHorizontalScrollView titleHorsv;
	private SyncHorizontalScrollView contentHorsv;
	private NoScrollListView leftListView, rightListView;
	private LinearLayout leftContainerView, rightContainerView;
	private LinearLayout layout;
	MyLeftSubAdapter adapter;
	MyRightSubAdapter myRightAdapter;
	MyRightSubAdapter.MenuListSubAdapter listadapter;
	ListView listview;
	int offset = 0;
	Boolean isHorMove = false;
	Boolean isDetailPop = false;
	View popViewIndexdetail, popViewMeddetail, popViewMedcadence, popViewShare, popView_visible, popView_hidden, clickSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.layout_tab_view);
		// initViews must run first, because loadData uses llBottom, which initViews looks up.
		initViews();
		loadData();
	}

	private void initViews() {
		leftContainerView = (LinearLayout) findViewById(R.id.left_container);
		leftListView = (NoScrollListView) findViewById(R.id.left_container_listview);

		rightContainerView = (LinearLayout) findViewById(R.id.right_container);
		rightListView = (NoScrollListView) findViewById(R.id.right_container_listview);

		titleHorsv = (SyncHorizontalScrollView) findViewById(R.id.title_horsv);
		contentHorsv = (SyncHorizontalScrollView) findViewById(R.id.content_horsv);
		// Each horizontal scroll view is given the other, so the title and content scroll views
		// are linked in both directions.
		titleHorsv.setScrollView(contentHorsv);
		contentHorsv.setScrollView(titleHorsv);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		rlSort = (RelativeLayout) findViewById(R.id.rl_sort);
		rlSort.setOnClickListener(this);
		rlShare = (RelativeLayout) findViewById(R.id.rl_share);
		rlShare.setOnClickListener(this);
		llBack = (RelativeLayout) findViewById(R.id.btn_back);
		llBack.setOnClickListener(this);
	}

	public void loadData() {
		indicatorItems = LTRShareActivity.indicatorItems;
		// indicatorItems and indicatorDetailsItems refer to the same list objects that
		// LTRShareActivity holds, so a change made through either class shows in both.
		indicatorDetailsItems = LTRShareActivity.indicatorDetailsItems;
		bigTable = LTRShareActivity.bigTable;
		isHealthy = LTRShareActivity.isHealthy;
		dateKey = LTRShareActivity.dateKey;

		layout = (LinearLayout) findViewById(R.id.right_title_container);
		Resources r = getResources();
		TextView textview = new TextView(this);
		textview.setTextSize(15);
		textview.setGravity(Gravity.LEFT);
		// applyDimension turns 135 dip into pixels for the current screen; at a density of 2.0,
		// for example, that gives a minimum width of 270 px.
		textview.setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, r.getDisplayMetrics()));
		textview.setPadding(5, 20, 5, 20);
		// The bottom bar is hidden whether or not there is data.
		llBottom.setVisibility(View.GONE);
		// With no detail rows, a toast asks the user to upload a lab report. The first header cell
		// is still added with empty text, so it keeps its 135 dip minimum width.
		if (indicatorDetailsItems.size() > 0) {
			textview.setText("用药周期");
		} else {
			Toast.makeText(getApplicationContext(), "尚无任何数据，请上传化验单", Toast.LENGTH_LONG).show();
		}
		textview.setTextColor(Color.WHITE);
		layout.addView(textview);

		TextView textview1 = new TextView(this);
		textview1.setTextSize(15);
		textview1.setGravity(Gravity.RIGHT);
		textview1.setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics()));
		textview1.setPadding(5, 20, 5, 20);
		if (indicatorDetailsItems.size() > 0) {
			textview1.setText("B超");
		}
		textview1.setTextColor(Color.WHITE);
		layout.addView(textview1);

		// bigTable[0] is read only when there is at least one detail row. indicatorItems must have
		// at least as many entries as bigTable[0] has columns, since cell i takes its label from
		// indicatorItems.get(i).
		if (indicatorDetailsItems.size() > 0) {
			for (int i = 0; i < bigTable[0].length; i++) {
				TextView textview2;
				textview2 = new TextView(this);
				textview2.setTextSize(15);
				textview2.setGravity(Gravity.RIGHT);
				// Unlike the first two cells, each indicator header has an exact 130 dip width and
				// stays on one line; longer names are cut off with an ellipsis at the end.
				textview2.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, r.getDisplayMetrics()));
				textview2.setPadding(5, 20, 5, 20);
				textview2.setSingleLine(true);
				textview2.setEllipsize(TextUtils.TruncateAt.END);
				textview2.setLines(1);
				textview2.setText(indicatorItems.get(i).showname);
				textview2.setTextColor(Color.WHITE);
				layout.addView(textview2);
			}
		}

		adapter = new MyLeftSubAdapter(this);
		leftListView.setAdapter(adapter);

		UtilTools.setListViewHeightBasedOnChildren(leftListView);

		myRightAdapter = new MyRightSubAdapter(this);
		rightListView.setAdapter(myRightAdapter);
		UtilTools.setListViewHeightBasedOnChildren(rightListView);

		// Both adapters are told to redraw after the list heights have been set.
		adapter.notifyDataSetChanged();
		myRightAdapter.notifyDataSetChanged();

	}

	ImageView ivShare;
	RelativeLayout rlSort, rlShare;
	private RelativeLayout llBack;
	LinearLayout llBottom, llPopupIndexdetail, llPopupMedcadence, llPopupMeddetail, llPopupShare, llPopupShareItem, llShareContainer;
	TextView tvShare;

	@Override
	public void onClick(View v) {
		// The sort and share areas are registered as listeners in initViews, but the switch has a
		// case only for the back button.
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;

		}
	}
	
}
