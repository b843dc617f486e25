/*
 * Lists the user's doctors from the "v2/user/myDoctor/all" endpoint and opens either
 * DoctorWebActivity or the sync prompt for a tapped doctor. load runs the background request, and
 * its success callback turns the "doctorsList" array into DoctorItem objects through
 * parseAddDoctorItem before handing them to the adapter. doctorList is replaced on every
 * successful load and is the list onItemClick indexes, so it always matches what the adapter was
 * last given.
 */
package com.galrevo.yizhen.mydoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.adapter.DoctorListAdapter;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.entity.DoctorItem;
import com.galrevo.yizhen.view.pullrefreshview.InviLoadPTRL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {
	private InviLoadPTRL ptrlv;
    private DoctorListAdapter adapter;
    /**
     * Starts empty so onItemClick has a list before the first response arrives, and load replaces
     * it rather than mutating it.
     */
    private List<DoctorItem> doctorList=new ArrayList<DoctorItem>();
    private TextView title;
    private LinearLayout backButton;
    private Button detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor);
		getActionBar().hide();
		ptrlv = (InviLoadPTRL)findViewById(R.id.listview);
		
		title=(TextView) findViewById(R.id.current_activity_text);
		title.setText("我的医生");
		
		backButton=(LinearLayout) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		detail=(Button) findViewById(R.id.button_submit);
        detail.setText("添加");
        detail.setOnClickListener(this);
		
        load();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched again whenever the screen returns to the foreground. On first launch
		// this runs right after onCreate's call, so two requests are made.
		load();
	}
	
    public void load(){
        new BGTask(false, null, "v2/user/myDoctor/all", this, null) {
            @Override
            public void onSuccess(APIFunction api, Object resObj) {
                super.onSuccess(api, resObj);

                // A null response leaves the current list and adapter untouched.
                if (resObj!=null){
    	            JSONObject obj=(JSONObject) resObj;
    	            doctorList = parseAddDoctorItem(obj.optJSONArray("doctorsList"));
    	            if(doctorList!=null){
	    	            // The adapter and the item click listener are set up once, and later loads
	    	            // only swap the adapter's list through setList.
	    	            if(adapter==null){
	    	         	    adapter = new DoctorListAdapter(doctorList);
							((ListView)ptrlv.getRefreshableView()).setAdapter(adapter);
							((ListView)ptrlv.getRefreshableView()).setOnItemClickListener(DoctorActivity.this);
	    	            }else{
	    	         	    adapter.setList(doctorList);
	    	            }
    	            }
                }

            }
        }.execute();
    }
    
    /**
     * 封装AddDoctorItem
     * @param objects
     * @return
     */
    private List<DoctorItem> parseAddDoctorItem(JSONArray objects){
    	List<DoctorItem> list=new ArrayList<DoctorItem>();
    	for(int i=0;i<objects.length();i++){
    		DoctorItem item=new DoctorItem();
    		// Every field uses a strict getter, so an object missing any key or holding a wrong
    		// type throws and is skipped. list.add comes last, so no half-filled item gets in. For
    		// example, three objects where the second lacks "lastMsg" give a list of two.
    		try {
    			JSONObject obj=objects.getJSONObject(i);
				item.confirmFriend=obj.getString("confirmFriend");
				item.id=obj.getInt("id");
				item.lastMsg=obj.getString("lastMsg");
				item.detail=obj.getString("detail");
				item.hosName=obj.getString("hosName");
				item.img=obj.getString("img");
				item.isSync=obj.getBoolean("isSync");
				item.jid=obj.getString("jid");
				item.username=obj.getString("username");
				item.name=obj.getString("name");
				item.latestDate=obj.getLong("latestDate");
				list.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    	}
    	return list;
    	
    }
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
		 DoctorItem item=doctorList.get(position);
	     // isSync picks the target: synced doctors open DoctorWebActivity directly, and the others
	     // go to DocotorSynActivity first.
	     Intent intent=new Intent(this,item.isSync?DoctorWebActivity.class:DocotorSynActivity.class);
	     intent.putExtra("doctor", item);
		startActivity(intent);
    }

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break; 
		case R.id.button_submit:
			// The add button only shows an informational dialog, because doctors are added outside
			// this app; its single button just closes it.
			new AlertDialog.Builder(this)
			.setTitle("添加医生")
			.setMessage("如需添加医生，请关注易诊微信订阅号，进入\"我是战友/我的医生\"进行添加")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				
			}).show();
			
			break;

		}
		
	}
}
