/*
 * Lets the user toggle ten option buttons and submit the chosen ones. The selection lives in a
 * ten-entry boolean list: onCreate seeds it from the intent's "value" integers (code minus 29
 * gives the index), initView paints each button from it, switchView flips an entry and restyles
 * its button, and commitData turns the true entries back into codes and posts them as one
 * comma-separated string. A reply with res "0" closes the screen.
 */
package com.galrevo.yizhen.myltr;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YizhenVirGeneActivity extends myBaseActivity implements View.OnClickListener{
	
	private TextView tv_hp_fourtha;
	private TextView tv_hp_fourthb;
	private TextView tv_hp_fourthc;
	private TextView tv_hp_fourthd;
	private TextView tv_hp_fourthe;
	private TextView tv_hp_fourthf;
	private TextView tv_hp_fourthg;
	
	private TextView tv_hp_thirda;
	private TextView tv_hp_thirdb;
	private TextView tv_hp_thirdc;
	
	private TextView tv_selector;
	
	private ImageView iv_back;
	
	/**
	 * Indexes 0–6 map to the fourtha–fourthg buttons and 7–9 to thirda–thirdc. Codes sent and
	 * received are index + 29, so 29 to 38.
	 */
	private List<Boolean> list = new ArrayList<Boolean>();	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_yizhen_virgene);	
		// Filled with ten false entries before the intent is read, so the set calls below have
		// slots to write into.
		for (int i = 0; i <10 ; i++) {
			list.add(false);
		}
		ArrayList<Integer> values = getIntent().getIntegerArrayListExtra("value");
		if(values!=null){
			// selected values start at 29
			for (int i : values) {
				// A code outside 29 to 38 gives an index outside 0 to 9, and set throws. A
				// duplicate code just sets the same entry again. For example, [29, 31] marks
				// indexes 0 and 2.
				list.set(i-29, true);
			}
		}
		
		initView();
		initEvent();
		
	}
	
	private void initView(){
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		tv_selector = (TextView) this.findViewById(R.id.tv_selector);

		tv_hp_fourtha = (TextView)findViewById(R.id.tv_hp_fourtha);
		tv_hp_fourthb = (TextView)findViewById(R.id.tv_hp_fourthb);
		tv_hp_fourthc = (TextView)findViewById(R.id.tv_hp_fourthc);
		tv_hp_fourthd = (TextView)findViewById(R.id.tv_hp_fourthd);
		tv_hp_fourthe = (TextView)findViewById(R.id.tv_hp_fourthe);
		tv_hp_fourthf = (TextView)findViewById(R.id.tv_hp_fourthf);
		tv_hp_fourthg = (TextView)findViewById(R.id.tv_hp_fourthg);
		
		tv_hp_thirda = (TextView)findViewById(R.id.tv_hp_thirda);
		tv_hp_thirdb = (TextView)findViewById(R.id.tv_hp_thirdb);
		tv_hp_thirdc = (TextView)findViewById(R.id.tv_hp_thirdc);
		
		// Painted from list, so the first look matches the codes passed in.
		showView(tv_hp_fourtha,list.get(0));
		showView(tv_hp_fourthb,list.get(1));
		showView(tv_hp_fourthc,list.get(2));
		showView(tv_hp_fourthd,list.get(3));
		showView(tv_hp_fourthe,list.get(4));
		showView(tv_hp_fourthf,list.get(5));
		showView(tv_hp_fourthg,list.get(6));
		showView(tv_hp_thirda,list.get(7));
		showView(tv_hp_thirdb,list.get(8));
		showView(tv_hp_thirdc,list.get(9));
	}
	
	private void initEvent(){
		iv_back.setOnClickListener(this);
		tv_selector.setOnClickListener(this);
		
		tv_hp_fourtha.setOnClickListener(this);
		tv_hp_fourthb.setOnClickListener(this);
		tv_hp_fourthc.setOnClickListener(this);
		tv_hp_fourthd.setOnClickListener(this);
		tv_hp_fourthe.setOnClickListener(this);
		tv_hp_fourthf.setOnClickListener(this);
		tv_hp_fourthg.setOnClickListener(this);
		tv_hp_thirda.setOnClickListener(this);
		tv_hp_thirdb.setOnClickListener(this);
		tv_hp_thirdc.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each option case passes its button with a fixed list index, which must match the order
		// used in initView.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_selector:
			commitData();
			break;
		case R.id.tv_hp_fourtha:
			switchView(tv_hp_fourtha,0);
			break;
		case R.id.tv_hp_fourthb:
			switchView(tv_hp_fourthb,1);
			break;
		case R.id.tv_hp_fourthc:
			switchView(tv_hp_fourthc,2);
			break;
		case R.id.tv_hp_fourthd:
			switchView(tv_hp_fourthd,3);
			break;
		case R.id.tv_hp_fourthe:
			switchView(tv_hp_fourthe,4);
			break;
		case R.id.tv_hp_fourthf:
			switchView(tv_hp_fourthf,5);
			break;
		case R.id.tv_hp_fourthg:
			switchView(tv_hp_fourthg,6);
			break;
		case R.id.tv_hp_thirda:
			switchView(tv_hp_thirda,7);
			break;
		case R.id.tv_hp_thirdb:
			switchView(tv_hp_thirdb,8);
			break;
		case R.id.tv_hp_thirdc:
			switchView(tv_hp_thirdc,9);
			break;

		default:
			break;
		}
		
	}
	
	private void commitData(){
		String value = "";
		
		// For example, with entries 0 and 2 true the loop builds "29,31," and the trailing comma
		// is cut to leave "29,31". With nothing selected the loop adds nothing, and an empty value
		// is posted.
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i)){
				value = value +(i+29) +",";
			}
		}
		if(value.length() >0)
		{
            value = (String) value.subSequence(0, value.length() - 1);
	}		
		Map<String,String> params = new HashMap<String, String>();
		// Token and uid are read from AppSetting at submit time.
		params.put("token", AppSetting.getToken(this));
		params.put("uid", AppSetting.getUid(this));
		params.put("value", value);

		httpPost("https://api.reports.example/yiserver/v3/personal/edit/symptom/2",
				params,new RequestCallBack() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error shows the failure toast and leaves the screen open, so
						// the user can submit again.
						Log.e("YizhenVirGeneActivity", error.toString());
						Toast.makeText(YizhenVirGeneActivity.this, "修改失败", 0).show();
					}

					@Override
					public void onResponse(String response) {
						
						// The screen closes only on success, res "0". On any other answer or an
						// error it stays open.
						try {
							if (!"0".equals(new JSONObject(response).getString("res"))) {
								Toast.makeText(YizhenVirGeneActivity.this, "修改失败", 0).show();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(YizhenVirGeneActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						YizhenVirGeneActivity.this.finish();
					}
				});
	}
	
	/**
	 * Only styles the button from the given state; unlike switchView, it does not change list.
	 */
	private void showView(TextView view,boolean isPress){
		
		if(isPress){
			view.setBackgroundResource(R.drawable.btn_rec_press);
			view.setTextColor(getResources().getColor(R.color.white));
		}else{
			view.setBackgroundResource(R.drawable.btn_rec_default);
			view.setTextColor(getResources().getColor(R.color.black));
		}
		
	}
	
	private void switchView(TextView view,int i){
		
		// Flips the stored state and applies the matching style, so the button's look and the list
		// that commitData reads stay in step.
		if(list.get(i)){
			list.set(i, false);
			
			view.setBackgroundResource(R.drawable.btn_rec_default);
			view.setTextColor(getResources().getColor(R.color.black));
			
		}else{
			list.set(i, true);
			
			view.setBackgroundResource(R.drawable.btn_rec_press);
			view.setTextColor(getResources().getColor(R.color.white));

		}
	}
	 

}
