/*
 * Shows a fixed grid of 21 symptom toggles, restores which ones are on from ids passed in the
 * launching intent, and posts the final set to the server when the header back icon is tapped. A
 * list of 21 booleans is the shared state: onCreate fills it, initView paints each TextView from
 * it, switchView flips one entry and restyles its view, and commitData turns it back into ids.
 * Index i stands for id i+39 both when the intent is read and when the selection is submitted. A
 * server answer with res other than "0" keeps the screen open.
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

public class YizhenCurSymptomActivity extends myBaseActivity implements
		View.OnClickListener {

	/**
	 * Header icon used as the back control; in this screen a tap on it submits the selection
	 * instead of simply closing.
	 */
	private ImageView iv_back;
	private TextView tv_symp_xinqing;
	private TextView tv_symp_fare;
	private TextView tv_symp_fali;
	private TextView tv_symp_jitong;
	private TextView tv_symp_toutong;
	private TextView tv_symp_shiyu;
	private TextView tv_symp_yayin;
	private TextView tv_symp_guanjie;
	private TextView tv_symp_tuofa;
	private TextView tv_symp_fuxie;
	private TextView tv_symp_touyun;
	private TextView tv_symp_shimian;
	private TextView tv_symp_exin;
	private TextView tv_symp_guomin;
	private TextView tv_symp_houlong;
	private TextView tv_symp_jiangying;
	private TextView tv_symp_kesou;
	private TextView tv_symp_saoyang;
	private TextView tv_symp_huxi;
	private TextView tv_symp_fubu;
	private TextView tv_symp_beitong;

	/**
	 * Selection state, one entry per symptom view, in the same order as the indexes used in
	 * initView, onClick and commitData; it must hold 21 entries before initView reads indexes 0 to
	 * 20.
	 */
	private List<Boolean> list = new ArrayList<Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yizhen_cursymptom);

		// Must equal the number of symptom views; a smaller value makes initView's list.get calls
		// throw IndexOutOfBoundsException.
		int size = 21;// 当前症状的个数

		for (int i = 0; i < size; i++) {
			list.add(false);
		}

		// 获取传入的已选中症状编号
		ArrayList<Integer> values = getIntent().getIntegerArrayListExtra(
				"value");

		// Without the extra, every symptom starts unselected.
		if (values != null) {
			for (int i : values) {
				// Ids map to indexes by subtracting 39, so accepted ids run from 39 to 59; for
				// example id 42 selects index 3, tv_symp_jitong. An id outside that range makes
				// set throw IndexOutOfBoundsException, while a repeated id just sets the same
				// entry twice.
				list.set(i - 39, true);
			}
		}

		// The list is filled first because initView paints every view from it; initEvent runs last
		// so no click reaches switchView before the fields are assigned.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		// 通过下面这两行代码，使得 顶部布局中的 右边两个按钮（edit，remind）不可见。
		findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);

		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		// The plate icon becomes a back arrow, but onClick routes its tap to commitData.
		iv_back.setImageResource(R.drawable.back3);
		((TextView) findViewById(R.id.current_activity_text)).setText("当前症状");

		tv_symp_xinqing = (TextView) findViewById(R.id.tv_symp_xinqing);
		tv_symp_fare = (TextView) findViewById(R.id.tv_symp_fare);
		tv_symp_fali = (TextView) findViewById(R.id.tv_symp_fali);
		tv_symp_jitong = (TextView) findViewById(R.id.tv_symp_jitong);
		tv_symp_toutong = (TextView) findViewById(R.id.tv_symp_toutong);
		tv_symp_shiyu = (TextView) findViewById(R.id.tv_symp_shiyu);
		tv_symp_yayin = (TextView) findViewById(R.id.tv_symp_yayin);
		tv_symp_guanjie = (TextView) findViewById(R.id.tv_symp_guanjie);
		tv_symp_tuofa = (TextView) findViewById(R.id.tv_symp_tuofa);
		tv_symp_fuxie = (TextView) findViewById(R.id.tv_symp_fuxie);
		tv_symp_touyun = (TextView) findViewById(R.id.tv_symp_touyun);
		tv_symp_shimian = (TextView) findViewById(R.id.tv_symp_shimian);
		tv_symp_exin = (TextView) findViewById(R.id.tv_symp_exin);
		tv_symp_guomin = (TextView) findViewById(R.id.tv_symp_guomin);
		tv_symp_houlong = (TextView) findViewById(R.id.tv_symp_houlong);
		tv_symp_jiangying = (TextView) findViewById(R.id.tv_symp_jiangying);
		tv_symp_kesou = (TextView) findViewById(R.id.tv_symp_kesou);
		tv_symp_saoyang = (TextView) findViewById(R.id.tv_symp_saoyang);
		tv_symp_huxi = (TextView) findViewById(R.id.tv_symp_huxi);
		tv_symp_fubu = (TextView) findViewById(R.id.tv_symp_fubu);
		tv_symp_beitong = (TextView) findViewById(R.id.tv_symp_beitong);

		// Paints each view from its list entry; these indexes must stay aligned with the ones in
		// onClick and with the +39 offset in commitData.
		showView(tv_symp_xinqing, list.get(0));
		showView(tv_symp_fare, list.get(1));
		showView(tv_symp_fali, list.get(2));
		showView(tv_symp_jitong, list.get(3));
		showView(tv_symp_toutong, list.get(4));
		showView(tv_symp_shiyu, list.get(5));
		showView(tv_symp_yayin, list.get(6));
		showView(tv_symp_guanjie, list.get(7));
		showView(tv_symp_tuofa, list.get(8));
		showView(tv_symp_fuxie, list.get(9));
		showView(tv_symp_touyun, list.get(10));
		showView(tv_symp_shimian, list.get(11));
		showView(tv_symp_exin, list.get(12));
		showView(tv_symp_guomin, list.get(13));
		showView(tv_symp_houlong, list.get(14));
		showView(tv_symp_jiangying, list.get(15));
		showView(tv_symp_kesou, list.get(16));
		showView(tv_symp_saoyang, list.get(17));
		showView(tv_symp_huxi, list.get(18));
		showView(tv_symp_fubu, list.get(19));
		showView(tv_symp_beitong, list.get(20));
	}

	private void initData() {
	}

	private void initEvent() {
		// One listener serves every view; onClick tells them apart by view id.
		iv_back.setOnClickListener(this);
		tv_symp_xinqing.setOnClickListener(this);
		tv_symp_fare.setOnClickListener(this);
		tv_symp_fali.setOnClickListener(this);
		tv_symp_jitong.setOnClickListener(this);
		tv_symp_toutong.setOnClickListener(this);
		tv_symp_shiyu.setOnClickListener(this);
		tv_symp_yayin.setOnClickListener(this);
		tv_symp_guanjie.setOnClickListener(this);
		tv_symp_tuofa.setOnClickListener(this);
		tv_symp_fuxie.setOnClickListener(this);
		tv_symp_touyun.setOnClickListener(this);
		tv_symp_shimian.setOnClickListener(this);
		tv_symp_exin.setOnClickListener(this);
		tv_symp_guomin.setOnClickListener(this);
		tv_symp_houlong.setOnClickListener(this);
		tv_symp_jiangying.setOnClickListener(this);
		tv_symp_kesou.setOnClickListener(this);
		tv_symp_saoyang.setOnClickListener(this);
		tv_symp_huxi.setOnClickListener(this);
		tv_symp_fubu.setOnClickListener(this);
		tv_symp_beitong.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back icon submits rather than finishing; the activity closes from the response callback.
		case R.id.iv_fragtopic_plate:
			commitData();
			break;
		case R.id.tv_symp_xinqing:
			switchView(tv_symp_xinqing, 0);
			break;
		case R.id.tv_symp_fare:
			switchView(tv_symp_fare, 1);
			break;
		case R.id.tv_symp_fali:
			switchView(tv_symp_fali, 2);
			break;
		case R.id.tv_symp_jitong:
			switchView(tv_symp_jitong, 3);
			break;
		case R.id.tv_symp_toutong:
			switchView(tv_symp_toutong, 4);
			break;
		case R.id.tv_symp_shiyu:
			switchView(tv_symp_shiyu, 5);
			break;
		case R.id.tv_symp_yayin:
			switchView(tv_symp_yayin, 6);
			break;
		case R.id.tv_symp_guanjie:
			switchView(tv_symp_guanjie, 7);
			break;
		case R.id.tv_symp_tuofa:
			switchView(tv_symp_tuofa, 8);
			break;
		case R.id.tv_symp_fuxie:
			switchView(tv_symp_fuxie, 9);
			break;
		case R.id.tv_symp_touyun:
			switchView(tv_symp_touyun, 10);
			break;
		case R.id.tv_symp_shimian:
			switchView(tv_symp_shimian, 11);
			break;
		case R.id.tv_symp_exin:
			switchView(tv_symp_exin, 12);
			break;
		case R.id.tv_symp_guomin:
			switchView(tv_symp_guomin, 13);
			break;
		case R.id.tv_symp_houlong:
			switchView(tv_symp_houlong, 14);
			break;
		case R.id.tv_symp_jiangying:
			switchView(tv_symp_jiangying, 15);
			break;
		case R.id.tv_symp_kesou:
			switchView(tv_symp_kesou, 16);
			break;
		case R.id.tv_symp_saoyang:
			switchView(tv_symp_saoyang, 17);
			break;
		case R.id.tv_symp_huxi:
			switchView(tv_symp_huxi, 18);
			break;
		case R.id.tv_symp_fubu:
			switchView(tv_symp_fubu, 19);
			break;
		case R.id.tv_symp_beitong:
			switchView(tv_symp_beitong, 20);
			break;
		default:
			break;
		}
	}

	/**
	 * Flips the entry at index and restyles the view to match: pressed drawable with white text
	 * when selected, default drawable with black text when not, so two taps restore the starting
	 * state.
	 */
	private void switchView(TextView view, int index) {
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
	 * Applies the same two styles as switchView without touching the list; used for the initial
	 * paint.
	 */
	private void showView(TextView view, boolean b) {
		if (b) {
			view.setBackgroundResource(R.drawable.btn_rec_press);
			view.setTextColor(getResources().getColor(R.color.white));
		} else {
			view.setBackgroundResource(R.drawable.btn_rec_default);
			view.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Serializes selected indexes as comma-separated ids. Example: indexes 0 and 3 selected build
	 * "39,42," and the trim below leaves "39,42". With nothing selected, value stays empty and the
	 * empty string is still posted.
	 */
	private void commitData() {
		String value = "";

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i)) {
				value = value + (i+39) + ",";
			}
		}

		// The length check keeps subSequence(0, -1) from running on an empty string.
		if (value.length() > 0) {
			value = (String) value.subSequence(0, value.length() - 1);
		}

		Map<String, String> params = new HashMap<String, String>();
		// Token and uid are read from AppSetting at submit time rather than cached in fields.
		params.put("token", AppSetting.getToken(this));
		params.put("uid", AppSetting.getUid(this));
		params.put("value", value);

		httpPost("https://api.service.example/yiserver/v3/personal/edit/symptom/7", params,
				new RequestCallBack() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a request failure the selection stays, so the user can tap the back
						// icon again to retry.
						Log.e("YizhenDisDescriptActivity", error.toString());
						// 0 is Toast.LENGTH_SHORT.
						Toast.makeText(YizhenCurSymptomActivity.this, "修改失败", 0).show();
					}

					@Override
					public void onResponse(String response) {
						// Only res "0" saved the change. Any other answer, like an error, leaves the
						// user on the screen with the selection kept.
						try {
							if (!"0".equals(new JSONObject(response).getString("res"))) {
								Toast.makeText(YizhenCurSymptomActivity.this, "修改失败", 0).show();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(YizhenCurSymptomActivity.this, "修改成功", 0)
								.show();
						finish();
					}
				});
	}
}
