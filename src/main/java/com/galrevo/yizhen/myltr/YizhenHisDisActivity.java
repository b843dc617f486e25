/*
 * Shows 13 past-disease toggles, restores their selected state from ids in the launching intent,
 * and posts the chosen ids when the selector view is tapped. A list of 13 booleans is the shared
 * state: onCreate fills it, initView paints each TextView from it, switchView flips one entry and
 * its style, and commitData turns it back into ids. Index i stands for id i+14 in both directions.
 * The back icon closes without sending anything, and the title text is set in code.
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

public class YizhenHisDisActivity extends myBaseActivity implements
		View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_selector;
	private TextView tv_hp_dig_three;
	private TextView tv_carry_big_three;
	private TextView tv_hp_small_three;
	private TextView tv_carry_small_three;
	private TextView tv_hp_third;
	private TextView tv_hp_fiber;
	private TextView tv_hp_hard_not;
	private TextView tv_hp_hard;
	private TextView tv_hp_fat;
	private TextView tv_hp_alcohol;
	private TextView tv_hp_cancer;
	private TextView tv_hp_drug;
	private TextView tv_hp_failure;
	
	/**
	 * One entry per disease view, in the order of the indexes used in initView, onClick and
	 * commitData; it needs 13 entries before initView runs.
	 */
	private List<Boolean> list = new ArrayList<Boolean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yizhen_curdis);

		// Must equal the number of disease views; fewer entries make initView's list.get calls
		// throw IndexOutOfBoundsException.
		int size = 13;	// 界面中显示疾病的个数

		for (int i = 0; i < size; i++) {
			list.add(false);
		}

		// 取得传入的已选中疾病编号
		ArrayList<Integer> values = getIntent().getIntegerArrayListExtra(
				"value");

		if (values != null) {
			for (int i : values) {
				// Ids 14 to 26 map to indexes 0 to 12; for example id 15 selects
				// tv_carry_big_three. An id outside that range throws IndexOutOfBoundsException,
				// while a duplicate id just sets the same entry again.
				list.set(i - 14, true);
			}
		}
		// The list is filled first because initView paints from it; listeners come last so no
		// click arrives before the fields are assigned.
		initView();
		initEvent();
	}

	private void initView() {
		// Back icon finishes without submitting; only tv_selector sends the selection.
		iv_back = (ImageView) findViewById(R.id.iv_back);
		((TextView) findViewById(R.id.tv_title)).setText("历史疾病");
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
		// 按传入的选中状态显示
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
		// All views share this listener; onClick dispatches by view id.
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
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_selector:
			// Submits the selection; the screen closes from the response callback, not here.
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
		
	// 选中后的改变
	private void switchView(TextView view, int index) {
		// A selected entry goes back to the default drawable with black text, and an unselected
		// one turns to the pressed drawable with white text, so two taps restore the start.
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

	// 设置显示的样式（是否选中的样式）
	private void showView(TextView view, boolean b) {
		// Same two styles as switchView, but the list is left unchanged.
		if (b) {
			view.setBackgroundResource(R.drawable.btn_rec_press);
			view.setTextColor(getResources().getColor(R.color.white));
		} else {
			view.setBackgroundResource(R.drawable.btn_rec_default);
			view.setTextColor(getResources().getColor(R.color.black));
		}
	}

	// 对选中的内容进行提交数据
	private void commitData() {
		// Example: indexes 1 and 12 selected build "15,26," and the trim below leaves "15,26";
		// with no selection an empty string is posted.
		String value = "";

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i)) {
				//把选中的下标+14，获取的是选择的文本对应的id
				value = value + (i+14) + ",";
			}
		}
		//去掉拼接时最后多余的,，和上面的for共同组成拼接字符串
		if (value.length() > 0) {
			// The length check keeps subSequence(0, -1) from running on an empty string.
			value = (String) value.subSequence(0, value.length() - 1);
		}

		Map<String, String> params = new HashMap<String, String>();
		// Token and uid come from AppSetting at submit time rather than from fields.
		params.put("token", AppSetting.getToken(this));
		params.put("uid", AppSetting.getUid(this));
		params.put("value", value);

		httpPost("https://api.service.example/yiserver/v3/personal/edit/symptom/1", params,
				new RequestCallBack() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a request failure the selection stays, so the user can tap the
						// selector again.
						Log.e("YizhenHisDisActivity", error.toString());
						// 0 is Toast.LENGTH_SHORT.
						Toast.makeText(YizhenHisDisActivity.this, "修改失败", 0).show();
					}

					@Override
					public void onResponse(String response) {
						// Only res "0" saved the change. Any other answer, like an error, leaves the
						// screen open with the selection kept.
						try {
							if (!"0".equals(new JSONObject(response).getString("res"))) {
								Toast.makeText(YizhenHisDisActivity.this, "修改失败", 0).show();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(YizhenHisDisActivity.this, "修改成功", 0)
								.show();
						finish();
					}
				});
	}
}
