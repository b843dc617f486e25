/*
 * Lists the help tutorials and opens the one chosen. The static arrays NAMES, ICONS and IMAGES are
 * parallel and indexed by list position. The inner adapter draws each row from NAMES and ICONS,
 * and a tap sends that row's title and image list to IntroDetailActivity.
 */
package com.galrevo.yizhen;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class InstroductionActivity extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * The row count comes from NAMES.length, so ICONS and IMAGES need at least as many entries in
	 * the same order, or drawing or tapping a row throws ArrayIndexOutOfBoundsException.
	 */
	private static String[] NAMES = {"我的病例使用教程", "相关病例使用教程", "小易课堂使用教程", "论坛使用教程"};
	private static int[] ICONS = { R.drawable.mine2, R.drawable.related2, R.drawable.classroom2, R.drawable.forum2};
	/**
	 * Each inner array is the ordered page list for one tutorial; for example, tapping position 1
	 * sends the two case tutorial images.
	 */
	private static int[][] IMAGES={{R.drawable.medical_records_tutorials1,R.drawable.medical_records_tutorials2,R.drawable.medical_records_tutorials3,
		R.drawable.medical_records_tutorials4,R.drawable.medical_records_tutorials5,R.drawable.medical_records_tutorials6,R.drawable.medical_records_tutorials7
		,R.drawable.medical_records_tutorials8,R.drawable.medical_records_tutorials9	,R.drawable.medical_records_tutorials10,R.drawable.medical_records_tutorials11}
	,{R.drawable.case_tutorials1,R.drawable.case_tutorials2},{R.drawable.classroom_tutorials1,R.drawable.classroom_tutorials2,R.drawable.classroom_tutorials3},
	{R.drawable.forum_tutorials1,R.drawable.forum_tutorials2,R.drawable.forum_tutorials3,R.drawable.forum_tutorials4}};
    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instroduction);
		ListView listview = (ListView)findViewById(R.id.rel_listview);
		listview.setOnItemClickListener(this);
		
		MenuListAdapter listadapter = new MenuListAdapter(this);
		listview.setAdapter(listadapter);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The int array goes into the intent as an extra and is read back with getIntArrayExtra
		// under the same "image" key.
		Intent it = new Intent(this, IntroDetailActivity.class);
		it.putExtra("title", NAMES[position]);
		it.putExtra("image", IMAGES[position]);
		this.startActivity(it);
	}


    /**
     * Adapter over the static arrays; it keeps no data of its own, only the activity used to
     * inflate rows.
     */
    public class MenuListAdapter extends BaseAdapter {
      protected Activity activity;

      public MenuListAdapter(Activity activity) {
        this.activity = activity;
      }
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only a null convertView is inflated; both the text and the
        // icon are set on every call so no stale content remains.
        View view = convertView;
        if (view == null) {
          
        	view = activity.getLayoutInflater().inflate(R.layout.intromain_listview_item, parent, false);
        }

        TextView name = (TextView)view.findViewById(R.id.name);
        name.setText(NAMES[position]);
        
        ImageView image = (ImageView)view.findViewById(R.id.image);
        image.setImageResource(ICONS[position]);
        return view;
      }


      @Override
      public boolean areAllItemsEnabled() {
        return true;
      }
      @Override
      public boolean isEnabled(int i) {
        return true;
      }
      @Override
      public int getCount() {
        return NAMES.length;
      }
      /**
       * getItem returns null and getItemId returns -1, so the click handler works from position
       * alone.
       */
      @Override
      public Object getItem(int i) {
        return null;
      }
      @Override
      public long getItemId(int i) {
        return -1;
      }
      @Override
      public boolean hasStableIds() {
        return false;
      }
      @Override
      public int getItemViewType(int i) {
        return 0;
      }
      @Override
      public int getViewTypeCount() {
        return 1;
      }
      /**
       * Reports non-empty regardless of getCount, which matches because NAMES always has four
       * entries.
       */
      @Override
      public boolean isEmpty() {
        return false;
      }
      /**
       * Observers are ignored because the arrays are static and never change, so nothing is ever
       * notified.
       */
      @Override
      public void registerDataSetObserver(DataSetObserver d) {
      }
      @Override
      public void unregisterDataSetObserver(DataSetObserver d) {
      }
    }
}
