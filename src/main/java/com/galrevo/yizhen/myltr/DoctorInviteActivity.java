/*
 * Builds a form for inviting a doctor: name, phone and note fields, plus a hospital field filled
 * from a bottom popup picker. Typing in the popup's search box calls doSearch, which answers from
 * a cache keyed by the exact text or runs a background keyword request, then passes the hospitals
 * to updatePickViewWithResult. That method refills the shared contentType list only while the box
 * still holds the searched text. Confirming copies the picked entry into tvDocHosp, whose watcher
 * and the name watcher set sendAvailable and the send button's background.
 */
package com.galrevo.yizhen.myltr;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.HospItem;
import com.galrevo.yizhen.util.PickerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorInviteActivity extends FragmentActivity implements View.OnClickListener {
	
	private LinearLayout llBack;
	private TextView mTitleTextView;
	private Button	btnAdd;
	private RelativeLayout rlDocHosp;
	private EditText etDocName;
	private EditText etDocTele;
	private EditText etVerfiyInfo;
	private TextView tvDocHosp;
	
	private LinearLayout ll_popup;	
	/**
	 * 1 only when both the doctor name and the hospital text are non-empty, otherwise 0; the add
	 * button acts only on 1.
	 */
	private int sendAvailable = 0;
	private View viewPick;
	private PickerView access_type_pv;
	private List<String> contentType;
	private EditText etHosp;
	private PopupWindow pop = null;
	private Button confirmBtn;
	private Button cancelBtn;
	private TextView pop_title;
	/**
	 * Created lazily in doSearch and keyed by the raw search text, not the URL-encoded form;
	 * nothing in this class removes entries.
	 */
	private Map<String, HospItem[]> cache;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_invite);		
        ActionBar mActionBar = getActionBar();  
        mActionBar.setDisplayShowHomeEnabled(false);      
        mActionBar.setDisplayShowTitleEnabled(false);
        // inflate a custom layout to action bar
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_custom_basicinfo, null);
        mTitleTextView = (TextView) mCustomView.findViewById(R.id.current_activity_text);
        mTitleTextView.setText("邀请医生");
        llBack = (LinearLayout) mCustomView.findViewById(R.id.btn_back);
        llBack.setOnClickListener(this);

        btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setText("发送邀请");
        btnAdd.setOnClickListener(this);

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        // Runs before tvDocHosp is looked up, which works because the confirm handler reads that
        // field only when clicked.
        InitPopView();
        rlDocHosp = (RelativeLayout) findViewById(R.id.rl_doc_hosp);
        rlDocHosp.setOnClickListener(this);
        etDocName = (EditText) findViewById(R.id.et_doc_name);
        etDocTele = (EditText) findViewById(R.id.et_doc_tele);
        etVerfiyInfo = (EditText) findViewById(R.id.et_verify_info);
        tvDocHosp = (TextView) findViewById(R.id.tv_doc_hosp);
        // This check is the same as in the name watcher, so a change to either field re-evaluates
        // both, e.g. name "Li" with an empty hospital gives 0 and a grey button.
        tvDocHosp.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}	
			public void afterTextChanged(Editable s) {
				if (etDocName.getText().toString().length() == 0 || tvDocHosp.getText().toString().length() == 0) {
					sendAvailable = 0;
					btnAdd.setBackgroundResource(R.drawable.btn_custom_noborder_btngrey);
				} else {
					sendAvailable = 1;
					btnAdd.setBackgroundResource(R.drawable.btn_custom_noborder_bggreen);
				} 
			}
		});
        etDocName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}	
			public void afterTextChanged(Editable s) {
				if (etDocName.getText().toString().length() == 0 || tvDocHosp.getText().toString().length() == 0) {
					sendAvailable = 0;
					btnAdd.setBackgroundResource(R.drawable.btn_custom_noborder_btngrey);
				} else {
					sendAvailable = 1;
					btnAdd.setBackgroundResource(R.drawable.btn_custom_noborder_bggreen);
				} 
			}
		});

	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.rl_doc_hosp:
				Toast.makeText(DoctorInviteActivity.this, "gagagag", Toast.LENGTH_LONG).show();
				int[] location = new int[2];
				getWindow().getDecorView().getLocationOnScreen(location);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				// The popup is anchored to the bottom-left of the whole window with no offset, and
				// its width is the full screen through MATCH_PARENT.
				pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
				break;
			case R.id.btn_add:
				if (sendAvailable == 1) {
					finish();
				}
				break;
		}
	}
	
	public void InitPopView() {
		pop = new PopupWindow(this);
		viewPick = LayoutInflater.from(this).inflate(R.layout.item_ltrdetail_popupwindows, null);
		ll_popup = (LinearLayout) viewPick.findViewById(R.id.ll_popup_ltrdetail);
		
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set because PopupWindow on many platform versions lets outside
		// touches and the back key dismiss it only when one is present.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(viewPick);
		
		pop_title = (TextView) viewPick.findViewById(R.id.item_popupwindows_ltrdetail_title);
		pop_title.setText("选择医院");
		
		confirmBtn = (Button) viewPick.findViewById(R.id.item_popupwindows_ltrdetail_confirm);
		cancelBtn = (Button) viewPick.findViewById(R.id.item_popupwindows_ltrdetail_cancel);
		
		etHosp = (EditText) viewPick.findViewById(R.id.et_hosp);
		etHosp.setHint("医院名称");
		etHosp.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}	
			public void afterTextChanged(Editable s) {
				// Empty text starts no search, so clearing the box leaves the last result list in
				// the picker.
				if (!s.toString().equals("")) {
					doSearch(s.toString());
				}
			}
		});
		
		access_type_pv = (PickerView) viewPick.findViewById(R.id.info_type);
		contentType = new ArrayList<String>();
		// The picker starts with one empty entry, so confirming before any search writes an empty
		// hospital and the send button stays grey.
		contentType.add("");
		access_type_pv.setData(contentType);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copies the selected picker entry; the no-match placeholder sets an empty hospital.
				String selected = contentType.get(access_type_pv.getmCurrentSelected());
				tvDocHosp.setText("暂无匹配医院".equals(selected) ? "" : selected);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	private void doSearch(String text) {
		// Final copy so the anonymous task can cache and check results under the text that started
		// it.
		final String temp = text;
		if (cache == null) {
			cache = new HashMap<String, HospItem[]>();
		}
		// Lookup is an exact, case-sensitive match on the whole text, so "Ab" and "ab" are
		// separate entries.
		if (cache.containsKey(text)) {
			updatePickViewWithResult(cache.get(text), text);
		} else {
			String keyWord = "";
			try {
				// The text is encoded because it becomes part of the request path; Java always
				// supports UTF-8, so the catch does not run in practice.
				keyWord = URLEncoder.encode(text, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BGTask task = new BGTask(false, null, "v2/doctor/hospital/keywords/" + keyWord, this) {
						@Override
						public void onSuccess(APIFunction api, Object resObj) {
							super.onSuccess(api, resObj);
							JSONObject res = (JSONObject)resObj;
							JSONArray arr = res.optJSONArray("matchedHospitals");
							// A response without matchedHospitals caches nothing and leaves the
							// picker unchanged.
							if (arr != null) {
								HospItem[] hosps = new HospItem[arr.length()];
								try {
									MyJSONParser.insertArrayFromJSONNormal(hosps, arr);
								} catch (Exception e) {
									e.printStackTrace();
									// A parse failure returns before caching, so the same text is
									// requested again on its next search.
									return;
								}
								DoctorInviteActivity.this.cache.put(temp, hosps);
								updatePickViewWithResult(hosps, temp);
							}
						}
					};
			task.execute();
		}
	}
	private synchronized void updatePickViewWithResult(HospItem[] list, String keywords) {
		// Drops stale results: typing "A" then "AB" starts two requests, and if "A" answers last
		// its list is cached but not shown, because the box now reads "AB".
		if (etHosp.getText().toString().equals(keywords)) {
			contentType.clear();
			for (HospItem hosp : list) {
				contentType.add(hosp.hosname);
			}
			if (contentType.size() == 0) {
				// The placeholder keeps the picker non-empty; the confirm handler turns it into an
				// empty hospital.
				contentType.add("暂无匹配医院");
			}
			access_type_pv.setData(contentType);
		}
	}

}
