/*
 * Shows the user's related cases page by page, with a count header and a "查看更多" footer that loads
 * the next page. loadData resets the page counter and the list. loadMoreData then takes page 0
 * from APICache while it is fresh, and otherwise requests case/listcase five at a time, caching
 * the page-0 reply. showData appends each page to caseArrayList, inserts a placeholder entry with
 * id -1 into the first page, and hands the adapter a fresh array. loadLTRRecong rewrites the
 * placeholder's title with the count of lab sheets still being recognized.
 */
package com.galrevo.yizhen.related;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.capture.CaptureSelectMainActivity;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.CaseEntity;
import com.galrevo.yizhen.myltr.MedHisMainActivity;
import com.galrevo.yizhen.util.APICache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedMainActivity extends FragmentActivity implements View.OnClickListener {

	private ListView listview;
	private CardListAdapter listadapter;
	private CaseEntity[] caselist;
	private List<CaseEntity> caseArrayList;
	private CaseEntity sugCase;//加在列表中的案例总结占位
	private TextView header;
	private int page=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related_main);
		
		// One placeholder object is kept across reloads. Its id of -1 stops a click on it from
		// opening a case, and loadLTRRecong edits its title in place.
		sugCase = new CaseEntity();
		sugCase.id=-1;
		sugCase.title="0张化验单正在识别";

		
		caseArrayList=new ArrayList<CaseEntity>();
		
		listview = (ListView) findViewById(R.id.rel_listview);
		header=new TextView(this);
		header.setPadding(0, 20, 0, 5);
		header.setWidth(listview.getWidth());
		header.setBackgroundColor(0xfff8f8f8);
		listview.addHeaderView(header);
		
		View footer= getLayoutInflater().inflate(R.layout.thread_followlistview_footer, null,false);
		listview.addFooterView(footer);
		TextView footer_tx = (TextView) footer.findViewById(R.id.footer);
		footer_tx .setText("查看更多");
		footer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMoreData();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header and position size+1 is the footer, so only positions
				// 1..size map to a case.
				if(position < 1 || position > caseArrayList.size())
					return;
				CaseEntity cas = caseArrayList.get(position-1);  //first one is header
				if(cas.id >=0)
				{
					Intent intent=new Intent(RelatedMainActivity.this,CaseBriefActivity.class);
					intent.putExtra("case", MyJSONParser.parseObjectToJSONClass(cas).toString());
					startActivity(intent);
				}
			}
		});
		
		// The adapter starts with an empty array. This activity is also passed as the adapter's
		// third argument.
		listadapter = new CardListAdapter(this,caseArrayList.toArray(new CaseEntity[caseArrayList.size()]),this);
		listview.setAdapter(listadapter);
		
		loadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.related_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId() == R.id.action_refresh)
		{
			loadData();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void loadLTRRecong()
	{
		BGTask task = new BGTask(true,null,"ltr/nodislist",null)
		{
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				JSONArray obj = ((JSONObject)resObj).optJSONArray("nodislist");
				System.out.println("ltr main loaddata succsss, obj="+obj);
				
				if(obj != null)
				{
					int num = obj.length();
					// The placeholder row reads its title from the shared object, so notifying the
					// adapter is enough to redraw it.
					sugCase.title = num+"张化验单正在识别";
					listadapter.notifyDataSetChanged();
				}
			}
		};
		task.execute();
	}

	public void loadData(){
		// Resetting the page and clearing the list first makes showData treat the next page as the
		// first one and add the placeholder again.
		page=0;
		caseArrayList.clear();
		loadMoreData();
	}
	private void loadMoreData() {
		// Only page 0 can come from the cache. This path moves page past 0, so the next load
		// requests the following page.
		if(!APICache.isNeedRefresh(this, "relative") && page==0) { //第一页加载缓存
			JSONObject obj = null;
			String str = APICache.getData(this, "relative");
			// With no cached string, nothing is shown and page stays 0.
			if(str != null) {
				try {
					obj = new JSONObject(str);
					page++;
					showData(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}	
		else {	
			BGTask task = new BGTask(true,null,"case/listcase",this,R.drawable.about_list_loading)
			{
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					JSONObject obj = ((JSONObject)resObj);
					if(page==0)
						APICache.updateData(RelatedMainActivity.this,"relative", obj.toString());
					page++;
					showData(obj);
				}
			};
			// The current page is read here, when the request is built, before the reply
			// increments it.
			task.setParam("page", ""+page);
			task.setParam("size", "5");
			task.execute();
		}
		
	}

	private void showData(JSONObject obj) {
		
		try {
			JSONArray arr = obj.optJSONArray("list");
			caselist = new CaseEntity[arr.length()];
			MyJSONParser.insertArrayFromJSON(caselist, arr);
		} catch (Exception e) {
			// A missing or malformed "list" counts as an empty page.
			caselist = new CaseEntity[0];
		} 
		
		for(CaseEntity ce : caselist)
			caseArrayList.add(ce);
				
		// The sizes match only when the list held nothing before this page, that is, on the first
		// page. Example: 3 cases give [c0, placeholder, c1, c2], 1 case gives [c0, placeholder],
		// and 0 cases give just the placeholder.
		if(caseArrayList.size()==caselist.length)
			if(caseArrayList.size()>1)
				caseArrayList.add(1,sugCase);
			else 
				caseArrayList.add(sugCase);

		// The fallback count leaves out the placeholder, so for 3 cases without "num" it shows 3.
		header.setText("   找到"+obj.optInt("num", caseArrayList.size()-1)+"个与您相关的案例");
		// The adapter receives a new array copy, so later additions to caseArrayList reach it only
		// through another call here.
		listadapter.setNewData(caseArrayList.toArray(new CaseEntity[caseArrayList.size()]));
		listview.invalidateViews();

	}

	@Override
	public void onClick(View v) {
		if(v.getId()== R.id.scan)
		{
			Intent it = new Intent(this, CaptureSelectMainActivity.class);
			startActivity(it);
		}
		else if(v.getId() == R.id.edit_medhis)
		{
			Intent it = new Intent(this, MedHisMainActivity.class);
			startActivityForResult(it, 241);
		}
		
	}
}
