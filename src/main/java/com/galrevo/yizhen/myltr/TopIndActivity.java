/*
 * Lets the user choose which indicators are pinned. On creation a background call to
 * "ind/categorylist" fills three collections: pinned entities, unpinned ones grouped by category,
 * and every indicator grouped by category. These feed a grid of pinned items and a sectioned list,
 * each shown in its own fragment. Tapping a list row moves it into the grid, and tapping a grid
 * tile moves it back under its category header, which is found through the all-indicators map.
 * Either move sets the modified flag, and the done item then posts the grid's ids to "uni/edit"
 * and finishes.
 */
package com.galrevo.yizhen.myltr;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.TopIndEntity;
import com.galrevo.yizhen.util.APICache;
import com.galrevo.yizhen.util.GridListAdapter;
import com.galrevo.yizhen.util.SectionListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopIndActivity extends ActionBarActivity {
	
	/**
	 * Set by both click listeners; the done item saves only when this is true.
	 */
	private boolean modified = false;
	private Map<String,TopIndEntity[]> nonattendlist;
	/**
	 * Lets an unpinned indicator find its category even when that category has no header in the
	 * section list.
	 */
	private Map<String,TopIndEntity[]> alllist;
	/**
	 * Pinned items followed by exactly one add tile, which must stay last: the grid listener and
	 * the save both treat the final index as that tile.
	 */
	private List<GridListAdapter.GridListItem> griditems;
	/**
	 * Flat list in click order, where header rows have typeid 0 and id -1 and indicator rows have
	 * typeid 1 with the entity as obj.
	 */
	private List<SectionListAdapter.SectionListItem> sectionlistitems;
	private IndGridListFragment gridFragment;
	private IndSectionListFragment sectionFragment;
	private TopIndEntity[] attendlist;
	
	/**
	 * Kept from onCreateOptionsMenu so the listeners can switch its icon once something changes.
	 */
	private MenuItem doneMenu;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_ind);
		// Data is fetched on every creation, and the fragments are replaced once it arrives.
		{			
			BGTask task = new BGTask(true,null,"ind/categorylist",this, "识别化验单后就能设置置顶指标") {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					// The payload holds an "attendlist" array plus "noattendlist" and "all"
					// objects that map each category name to an array of indicators.
					JSONObject data = ((JSONObject)resObj).optJSONObject("indcategory");
					// Only sized here; it is filled after both maps are parsed.
					attendlist = new TopIndEntity[data.optJSONArray("attendlist").length()];
					nonattendlist = new HashMap<String,TopIndEntity[]>();
					alllist = new HashMap<String,TopIndEntity[]>();
					try {
						JSONObject obj = data.optJSONObject("noattendlist");
						Iterator<String> it = obj.keys();
						while(it.hasNext()) {
							String key = it.next();
							JSONArray arr = obj.optJSONArray(key);
							TopIndEntity[] tlist = new TopIndEntity[arr.length()];
							MyJSONParser.insertArrayFromJSON(tlist, arr);
							nonattendlist.put(key, tlist);								
						}			
						
						JSONObject objall = data.optJSONObject("all");
						Iterator<String> itt = objall.keys();
						while(itt.hasNext()) {
							String key = itt.next();
							JSONArray arr = objall.optJSONArray(key);
							TopIndEntity[] tlist = new TopIndEntity[arr.length()];
							MyJSONParser.insertArrayFromJSON(tlist, arr);
							alllist.put(key, tlist);								
						}	
						// With no categories at all, a toast explains why and the screen finishes.
						if( alllist.size() <= 0) {
							Toast.makeText(TopIndActivity.this, "识别化验单后就能设置置顶指标", Toast.LENGTH_LONG).show();
							finish();
						}
						
						// Any parse failure in this block returns before the lists or fragments
						// are built.
						MyJSONParser.insertArrayFromJSON(attendlist, data.optJSONArray("attendlist"));
					}catch(Exception ex) {ex.printStackTrace(); return;}
						// grid 部分 数据
					griditems = new ArrayList<GridListAdapter.GridListItem>();
					// Each pinned entity becomes a tile that keeps its id and name and carries the
					// entity in extra, so it can be moved back later.
					for(TopIndEntity e: attendlist) {
						GridListAdapter.GridListItem item = new GridListAdapter.GridListItem();
						item.id = e.getId();
						item.showname = e.getName();
						item.extra = e;
						griditems.add(item);	
					}
					// The add tile's id is a drawable resource, not an indicator id, so the save
					// loop leaves it out.
					GridListAdapter.GridListItem lastone = new GridListAdapter.GridListItem();
					lastone.id = R.drawable.bottom_add;
					griditems.add(lastone);
						
						// section 部分 数据
						sectionlistitems = new ArrayList<SectionListAdapter.SectionListItem>();
						// HashMap order decides the order of the sections; each header row is
						// followed by its indicators.
						for(String key: nonattendlist.keySet()) {
							sectionlistitems.add(new SectionListAdapter.SectionListItem(-1,0,key,key));
							TopIndEntity[] items = nonattendlist.get(key);
							for(TopIndEntity e : items) {
								sectionlistitems.add(new SectionListAdapter.SectionListItem(e.getId(),1,e.getName(),e));
							}
						}
						
						gridFragment = IndGridListFragment.newInstance(null,griditems,gridListener);
						sectionFragment = IndSectionListFragment.newInstance(sectionlistitems,seciontListener);						
						
						// Both containers are replaced in a single commit, so the grid and the
						// list appear together.
						getSupportFragmentManager().beginTransaction()
						.replace(R.id.container1,gridFragment)
						.replace(R.id.container2, sectionFragment)
						.commit();
						
				}
			};
			task.execute();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.topind, menu);
		doneMenu = menu.findItem(R.id.topind_done);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.topind_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}else if(id == R.id.topind_done) {
			// If nothing changed, the done item does nothing and the screen stays open.
			if(modified) {
				BGTask task = new BGTask(true,null,"uni/edit", this) {
					@Override
					public void onSuccess(APIFunction api, Object resObj) {
						super.onSuccess(api, resObj);
						// Screens that read the timeline and relative caches reload after the pin
						// set changes.
						APICache.setNeedRefresh(TopIndActivity.this, "timeline");//先标记为刷新
						APICache.setNeedRefresh(TopIndActivity.this, "relative");
						setResult(RESULT_OK);
						finish();
						
					}					
				};
				// Joins every tile id except the add tile with "_": tiles [12, 7, add] give
				// "12_7", and a grid holding only the add tile sends "0".
				String iids = "";
				if(griditems.size()>1) {
					iids+=griditems.get(0).id;
					if(griditems.size()>2) {
						for(int i=1;i<griditems.size()-1;i++) {
							iids +="_"+griditems.get(i).id;
						}
					}
				}else {
					iids="0";
				}
				
				task.setParam("iid", iids);
				task.execute();
			}
		}else
			return super.onOptionsItemSelected(item);
		return true;
	}
	
	private AdapterView.OnItemClickListener seciontListener =  new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is a position in sectionlistitems, because the list shows this same
				// ordering.
				SectionListAdapter.SectionListItem item = sectionlistitems.get(arg2);
				sectionlistitems.remove(arg2);
				sectionFragment.notifyDataChanged();
				
				GridListAdapter.GridListItem gitem = new GridListAdapter.GridListItem();
				gitem.id = (int)item.id;
				gitem.extra = item.obj;
				gitem.showname = ((TopIndEntity)item.obj).getName();
				// Inserted just before the add tile so that tile stays last.
				griditems.add(griditems.size()-1,gitem);
				gridFragment.notifyDataChanged();
				
				modified = true;
				doneMenu.setIcon(R.drawable.certain);
			}
	};

	private AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Taps on the add tile are ignored.
				if(arg2==(griditems.size()-1)) {//点击的是加号
					return;
				}
				GridListAdapter.GridListItem item = griditems.get(arg2);
				griditems.remove(arg2);
				gridFragment.notifyDataChanged();
				
				TopIndEntity e = (TopIndEntity)item.extra;
				SectionListAdapter.SectionListItem sitem = new SectionListAdapter.SectionListItem(e.getId(),1,e.getName(),e);
				
				int location = -1;
				String findkey = null;
				// The first category in alllist that contains the tile's id wins.
				for(String key : alllist.keySet()) {
					System.out.println("all list key =="+key);
					TopIndEntity[] l = alllist.get(key);
					for(TopIndEntity ee : l) {
						System.out.println("all list ee =="+ee.getId()+" "+ee.getName());
						if(ee.getId() == e.getId()) {
							findkey = key;
							break;
						}							
					}
					if(findkey!=null)
						break;
				}
				if(findkey==null) {
					System.out.println("findkey == null, item="+e.getName());
					return;
				}
				
				// The row goes directly after its category's header, so it becomes the first entry
				// in that section.
				for(int i=0;i<sectionlistitems.size();i++) {
					System.out.println("items:"+sectionlistitems.get(i));
					if(sectionlistitems.get(i).typeid == 0 && findkey.equals(sectionlistitems.get(i).showname)) {
						location = i+1;
						break;
					}						
				}
				// When the category has no header yet, a new header and the row are appended at
				// the end.
				if(location<0) {
					SectionListAdapter.SectionListItem header = new SectionListAdapter.SectionListItem(-1,0,findkey,null);
					sectionlistitems.add(header);
					sectionlistitems.add(sitem);
				}else {
					sectionlistitems.add(location, sitem);
				}
				sectionFragment.notifyDataChanged();
				
				modified = true;
				doneMenu.setIcon(R.drawable.certain);
			}
	};
}
