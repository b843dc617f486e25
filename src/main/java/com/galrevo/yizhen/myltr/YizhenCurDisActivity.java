/*
 * Lets the user toggle any of 13 options and saves the chosen set to the server. The state lives
 * in list, one Boolean per option, seeded from the 1-based numbers in the value extra. initView
 * styles each TextView from that state, and onClick flips one entry through switchView. The
 * selector button posts the 1-based numbers of the selected entries as a comma-separated string
 * and closes the screen after a successful answer.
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

public class YizhenCurDisActivity extends myBaseActivity implements View.OnClickListener{

	private ImageView iv_back;
	/**
	 * Thirteen option views, each tied to one list index in initView and onClick; tv_selector is
	 * the submit button.
	 */
	private TextView tv_selector, tv_hp_dig_three, tv_carry_big_three,tv_hp_small_three, tv_carry_small_three, tv_hp_third, tv_hp_fiber,
			tv_hp_hard_not, tv_hp_hard, tv_hp_fat, tv_hp_alcohol, tv_hp_cancer,
			tv_hp_drug, tv_hp_failure;
	/**
	 * Selection state: index i holds option number i+1, and initView, onClick and commitData all
	 * use this same order.
	 */
	private List<Boolean> list = new ArrayList<Boolean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yizhen_curdis);
		// Exactly 13 entries, one per option view, all unselected until the extra is applied.
		for (int i = 0; i < 13; i++) {
			list.add(false);
		}
		ArrayList<Integer> values = getIntent().getIntegerArrayListExtra("value");
		// Each extra value must be 1 to 13: 1 sets index 0 and 13 sets index 12, while 0 or 14
		// throws IndexOutOfBoundsException. A duplicate just sets the same entry again.
		if(values != null){
			for(int i:values){
				list.set((i-1), true);
			}
		}
		// initView reads list, so it must run after seeding, and initEvent needs the views that
		// initView finds.
		initView();
		initEvent();
	}
	
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_selector = (TextView) findViewById(R.id.tv_selector);
		tv_hp_dig_three = (TextView) findViewById(R.id.tv_hp_dig_three);
		tv_carry_big_three = (TextView) findViewById(R.id.tv_carry_big_three);
		tv_hp_small_three = (TextView) findViewById(R.id.tv_hp_small_three);
		tv_carry_small_three = (TextView) findViewById(R.id.tv_carry_small_three);
		tv_hp_third = (TextView) findViewById(R.id.tv_hp_third);
		tv_hp_fiber = (TextView) findViewById(R.id.tv_hp_fiber);
		tv_hp_hard_not = (TextView) findViewById(R.id.tv_hp_hard_not);
		tv_hp_hard = (TextView) findViewById(R.id.tv_hp_hard);
		tv_hp_fat = (TextView) findViewById(R.id.tv_hp_fat);
		tv_hp_alcohol = (TextView) findViewById(R.id.tv_hp_alcohol);
		tv_hp_cancer = (TextView) findViewById(R.id.tv_hp_cancer);
		tv_hp_drug = (TextView) findViewById(R.id.tv_hp_drug);
		tv_hp_failure = (TextView) findViewById(R.id.tv_hp_failure);
		
		// This view-to-index mapping must match the one in onClick.
		showView(tv_hp_dig_three, list.get(0));
		showView(tv_carry_big_three, list.get(1));
		showView(tv_hp_small_three, list.get(2));
		showView(tv_carry_small_three, list.get(3));
		showView(tv_hp_third, list.get(4));
		showView(tv_hp_fiber, list.get(5));
		showView(tv_hp_hard_not, list.get(6));
		showView(tv_hp_hard, list.get(7));
		showView(tv_hp_fat, list.get(8));
		showView(tv_hp_alcohol, list.get(9));
		showView(tv_hp_cancer, list.get(10));
		showView(tv_hp_drug, list.get(11));
		showView(tv_hp_failure, list.get(12));
	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		tv_selector.setOnClickListener(this);
		tv_hp_dig_three.setOnClickListener(this);
		tv_carry_big_three.setOnClickListener(this);
		tv_hp_small_three.setOnClickListener(this);
		tv_carry_small_three.setOnClickListener(this);
		tv_hp_third.setOnClickListener(this);
		tv_hp_fiber.setOnClickListener(this);
		tv_hp_hard_not.setOnClickListener(this);
		tv_hp_hard.setOnClickListener(this);
		tv_hp_fat.setOnClickListener(this);
		tv_hp_alcohol.setOnClickListener(this);
		tv_hp_cancer.setOnClickListener(this);
		tv_hp_drug.setOnClickListener(this);
		tv_hp_failure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes the screen without saving; option taps only change local state until the
		// selector is pressed.
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_selector:
			commitData();
			break;
		case R.id.tv_hp_dig_three:
			switchView(tv_hp_dig_three, 0);
			break;
		case R.id.tv_carry_big_three:
			switchView(tv_carry_big_three, 1);
			break;
		case R.id.tv_hp_small_three:
			switchView(tv_hp_small_three, 2);
			break;
		case R.id.tv_carry_small_three:
			switchView(tv_carry_small_three, 3);
			break;
		case R.id.tv_hp_third:
			switchView(tv_hp_third, 4);
			break;
		case R.id.tv_hp_fiber:
			switchView(tv_hp_fiber, 5);
			break;
		case R.id.tv_hp_hard_not:
			switchView(tv_hp_hard_not, 6);
			break;
		case R.id.tv_hp_hard:
			switchView(tv_hp_hard, 7);
			break;
		case R.id.tv_hp_fat:
			switchView(tv_hp_fat, 8);
			break;
		case R.id.tv_hp_alcohol:
			switchView(tv_hp_alcohol, 9);
			break;
		case R.id.tv_hp_cancer:
			switchView(tv_hp_cancer, 10);
			break;
		case R.id.tv_hp_drug:
			switchView(tv_hp_drug, 11);
			break;
		case R.id.tv_hp_failure:
			switchView(tv_hp_failure, 12);
			break;
		default:
			break;
		}
	}
	
	private void switchView(TextView view, int index) {
		// Flips the stored state and restyles the view: selected uses btn_rec_press with white
		// text, and unselected uses btn_rec_default with black text, the same styles as showView.
		if (list.get(index)) {
			list.set(index, false);
			view.setBackgroundResource(R.drawable.btn_rec_default);
			view.setTextColor(getResources().getColor(R.color.black));
		} else {
			list.set(index, true);
			view.setBackgroundResource(R.drawable.btn_rec_press);
			view.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Applies the style for a given state without changing list; used for the initial display.
	 */
	private void showView(TextView view, boolean isPress) {
		if (isPress) {
			view.setBackgroundResource(R.drawable.btn_rec_press);
			view.setTextColor(getResources().getColor(R.color.white));
		} else {
			view.setBackgroundResource(R.drawable.btn_rec_default);
			view.setTextColor(getResources().getColor(R.color.black));
		}
	}
	
	private void commitData(){
		String value = "";
		// Builds the 1-based list: with indices 0, 4 and 12 selected it gives "1,5,13,", and the
		// trailing comma is then cut, leaving "1,5,13".
		for(int i = 0;i<list.size();i++){
			if(list.get(i)){
				value += (i+1)+",";
			}
		}
		// With nothing selected, value stays empty and is sent as an empty string.
		if(value.length()>0){
			value = (String)value.subSequence(0, value.length()-1);
		}
		Map<String,String> params = new HashMap<String,String>();
		// Token and uid are read again from AppSetting at submit time.
		params.put("token",AppSetting.getToken(YizhenCurDisActivity.this));
		params.put("uid",AppSetting.getUid(YizhenCurDisActivity.this));
		params.put("value", value);
		httpPost("https://api.healthapp.example/yiserver/v3/personal/edit/symptom/0", params, new RequestCallBack() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("YizhenCurDisActivity", error.toString());
				// A duration of 0 equals Toast.LENGTH_SHORT; the screen stays open so the user can
				// retry.
				Toast.makeText(YizhenCurDisActivity.this, "修改失败", 0).show();
			}
			@Override
			public void onResponse(String response) {
				// Only res "0" saved the change; any other answer leaves the screen open.
				try {
					if (!"0".equals(new JSONObject(response).getString("res"))) {
						Toast.makeText(YizhenCurDisActivity.this, "修改失败", 0).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(YizhenCurDisActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

}
