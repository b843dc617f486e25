/*
 * Shows a group's information screen: a custom action bar title, group text fields, top and
 * do-not-disturb toggles, and a paged grid of round pictures. onCreate wires the views, fills
 * lists with nine entries, builds the pager, then reads the "source" intent extra to show either
 * the not-joined section or the join button. Each pager page is a GridView built once in
 * loadViewPager, and its MyAdapter reads the shared lists and pageCount to decide how many
 * two-picture cells it shows. Clicks on the sign-out row and the join button come back to onClick.
 */
package com.galrevo.yizhen.message;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galrevo.yizhen.R;
import com.loopj.android.image.SmartCircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群详情Acticity
 * 
 */
public class GroupDetailActivity extends FragmentActivity implements View.OnClickListener {    
	private TextView mTitleTextView;    
	private RelativeLayout rlSignout;
	private ToggleButton tbTop;
	private ToggleButton tbNotDisturb;
	private TextView tvGroupName;
	private TextView tvGroupId;
	private TextView tvGroupNumber;
	private TextView tvGroupDescription;
	private Button btnAddin;
	private LinearLayout llGroupNotadd;
	/**
	 * Read from the "source" intent extra in onCreate; -1 when the extra is absent, and only 0 and
	 * 1 change the layout.
	 */
	private int source=-1;

	@Override     
	protected void onCreate(Bundle savedInstanceState) 
	{         
		super.onCreate(savedInstanceState);         
		setContentView(R.layout.activity_group_detail); 

		//ActionBar的设置，使用自定义的view作为标题。  
		ActionBar mActionBar = getActionBar();
		// The home icon and default title are hidden so the custom view set below is the only
		// content of the action bar; setDisplayShowCustomEnabled at the end is what makes it show.
		mActionBar.setDisplayShowHomeEnabled(false);         
		mActionBar.setDisplayShowTitleEnabled(false);  
		LayoutInflater mInflater = LayoutInflater.from(this);  
		View mCustomView = mInflater.inflate(R.layout.actionbar_custom_basicinfo, null);         
		mTitleTextView = (TextView) mCustomView.findViewById(R.id.current_activity_text);
		mTitleTextView.setText("群信息");      
		mActionBar.setCustomView(mCustomView);         
		mActionBar.setDisplayShowCustomEnabled(true); 

		tvGroupName = (TextView) findViewById(R.id.tv_group_name);
		tvGroupId= (TextView) findViewById(R.id.tv_group_name);
		tvGroupNumber= (TextView) findViewById(R.id.tv_group_name);
		tvGroupDescription= (TextView) findViewById(R.id.tv_group_name);

		btnAddin= (Button) findViewById(R.id.btn_addin);       
		btnAddin.setOnClickListener(this);  

		llGroupNotadd= (LinearLayout) findViewById(R.id.ll_group_notadd);    

		rlSignout= (RelativeLayout) findViewById(R.id.rl_signout);       
		rlSignout.setOnClickListener(this);  

		tbTop= (ToggleButton) findViewById(R.id.tb_top);
		tbNotDisturb= (ToggleButton) findViewById(R.id.tb_not_disturb);

		// Must run before loadViewPager, which sizes the pages from lists.size(); the entries'
		// values are never read, only their count.
		for (int i=0;i<9;++i)	
			lists.add(i);

		// Must be found before loadViewPager, which sets the adapter on it.
		mViewPager = (ViewPager) this.findViewById(R.id.vp_picture);  
		loadViewPager();//载入ViewPager翻页表格

		source = this.getIntent().getIntExtra("source", -1);

		// 0 reveals the not-joined section and 1 the join button; -1 and any other value keep the
		// layout as inflated.
		switch (source){
		case -1:			
			break;
		case 0:
			llGroupNotadd.setVisibility(View.VISIBLE);
			break;
		case 1:
			btnAddin.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	//=========================ViewPager替换左右列表定制功能使用的对象/函数/变量======================//	
	private static final int GRIDVIEW_COUNT = 4;
	private ViewPager mViewPager;
	private List<View> mAllViews = new ArrayList<View>();
	private int pageCount;
	private List<Integer> lists = new ArrayList<Integer>();
	private List<MyAdapter> mGridViewAdapters = new ArrayList<MyAdapter>();
	private MyViewPagerAdapter myViewPagerAdapter;
	/**
	 * Builds one GridView page per pageCount, each with its own MyAdapter that knows its page
	 * index, then attaches a pager adapter over the page views. Both lists are cleared first so a
	 * repeated call does not keep old pages.
	 */
	private void loadViewPager(){
		// Each grid cell holds two pictures, so items pair into (size+1)/2 cells, and cells are
		// split into pages of GRIDVIEW_COUNT, rounded up. With 9 items: (9+1)/2 = 5 cells, then
		// (5+4-1)/4 = 2 pages.
		pageCount =((lists.size() + 1) / 2 + GRIDVIEW_COUNT - 1) / GRIDVIEW_COUNT;
		mGridViewAdapters.clear();
		mAllViews.clear();

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < pageCount; i++) {
			final View mView = inflater.inflate(R.layout.langsi_popup_gridview, null);

			GridView mGridView = (GridView) mView
					.findViewById(R.id.langsi_popup_gridview);
			MyAdapter adapter = new MyAdapter(this, i);
			mGridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mGridViewAdapters.add(adapter);
			mAllViews.add(mView);
		}

		myViewPagerAdapter = new MyViewPagerAdapter();
		mViewPager.setAdapter(myViewPagerAdapter);
		myViewPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Its pages are the views already built in mAllViews; the pager adds and removes them as they
	 * come into and out of range, without inflating anything.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mAllViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mViewPager.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mAllViews.get(position),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			return mAllViews.get(position);
		}
	}

	/**
	 * Keeps a cell's two image views on the cell view's tag, so a recycled convertView skips
	 * findViewById.
	 */
	static class ViewHolder {
		SmartCircleImageView ivPictureLine1;
		SmartCircleImageView ivPictureLine2;
	}

	/**
	 * Serves the cells of one page; pagePosition turns a cell's position into its index across all
	 * pages.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private int pagePosition;

		private MyAdapter(Context context, int pagePosition) {
			mContext = context;
			this.pagePosition = pagePosition;
			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			// Cells left from this page onward, clamped to 0..GRIDVIEW_COUNT. With 9 items (5
			// cells): page 0 gives 5-0 = 5, capped to 4; page 1 gives 5-4 = 1.
			int count = lists == null ? 0 : (lists.size() + 1) / 2 - pagePosition * GRIDVIEW_COUNT;
			if (count > GRIDVIEW_COUNT) {
				count = GRIDVIEW_COUNT;
			} else if (count <= 0) {
				count = 0;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Index across all pages: page 1, position 0 is cell 4.
			final int nowPosition = pagePosition * GRIDVIEW_COUNT + position;
			ViewHolder holder;

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate( R.layout.langsi_popup_item, null);
				holder = new ViewHolder();
				holder.ivPictureLine1 = (SmartCircleImageView) (convertView
						.findViewById(R.id.sciv_picture_line1));
				holder.ivPictureLine2 = (SmartCircleImageView) (convertView
						.findViewById(R.id.sciv_picture_line2));
				convertView.setTag(holder);
			}

			// On the last page, the last cell gets its second picture hidden. With 9 items that is
			// cell 4, which holds only the ninth item in its first picture.
			if (pagePosition == pageCount-1 && nowPosition == (lists == null ? 0 : (lists.size() + 1) / 2 - 1))     // 此数据的代表的是最后的左侧图mLine1
				holder.ivPictureLine2.setVisibility(View.INVISIBLE); 

			return convertView;
		}
	}
	//==================================================================//	

	@Override
	public void onClick(View view) {
		// Each listed id shows a long toast; clicks from any other view are ignored.
		switch (view.getId()) {
		case R.id.rl_signout:			
			Toast.makeText(getApplicationContext(), "post退出群url", Toast.LENGTH_LONG).show();
			break;
		case R.id.btn_addin:			
			Toast.makeText(getApplicationContext(), "post加入群url", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}


	@Override
	public void onResume() { 
		super.onResume();   


	}
	
}
