/*
 * Shows the records returned for the stored uid in three swipeable tabs, one fragment per
 * ViewPager page. onCreate looks up the views and creates the fragments, sizes the tab underline
 * to a third of the screen width, then issues a single GET. The response is parsed into two
 * date-keyed ordered maps and one list, which are handed to the fragments through leadData. Tab
 * clicks and swipes keep the pager, the highlighted tab and the underline in step; currentIndex,
 * set in onPageSelected, drives the underline arithmetic in onPageScrolled. When the static
 * isRestartShow flag is true at onStart, the fetch runs again, and parsing clears the flag.
 */
package com.galrevo.yizhen.myltr;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.fragment.casehistory.YizhenRegFailFragment;
import com.galrevo.yizhen.fragment.casehistory.YizhenRegOngoingFragment;
import com.galrevo.yizhen.fragment.casehistory.YizhenRegSuccessFragment;
import com.galrevo.yizhen.model.PicsInfoBean;
import com.galrevo.yizhen.model.YizhenRepFailedBean;
import com.galrevo.yizhen.model.YizhenRepProgressBean;
import com.galrevo.yizhen.model.YizhenRepSuccessBean;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YizhenReportSetActivity extends myBaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	// ImageView
	private ImageView iv_line;
	private ImageView iv_back;

	// TextView
	private TextView tv_success;
	private TextView tv_ongoing;
	private TextView tv_failed;

	// ViewPager
	private ViewPager pager;

	// DisplayMetrics
	private DisplayMetrics dm;

	// ArrayList
	private ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();

	// int
	private int screenWidth;
	/**
	 * Index of the last selected page. onPageSelected writes it and onPageScrolled reads it to
	 * tell which way a swipe goes; it starts at 0, matching the pager's first item.
	 */
	private int currentIndex;

	// Fragment
	private YizhenRegSuccessFragment regSuccessFragment;
	private YizhenRegOngoingFragment regOnGoingFragment;
	private YizhenRegFailFragment regFailFragment;

	private String token;
	private String uid;// 用户的唯一id

	/**
	 * Static, so it outlives this instance. onStart refetches only while it is true, and parse
	 * resets it to false on every response that reaches onResponse.
	 */
	public static boolean isRestartShow = false;

	/**
	 * Serves the fragments in fragmentlist. The count is fixed at 3 and must match the number of
	 * fragments added in initView, or getItem indexes past the list.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentlist.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a restore the manager hands back its saved fragments without calling getItem,
			// so the fields are pointed at the fragments the pager actually shows.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragmentlist.set(position, fragment);
			if (position == 0) {
				regSuccessFragment = (YizhenRegSuccessFragment) fragment;
			} else if (position == 1) {
				regOnGoingFragment = (YizhenRegOngoingFragment) fragment;
			} else if (position == 2) {
				regFailFragment = (YizhenRegFailFragment) fragment;
			}
			return fragment;
		}
	}

	/**
	 * 驳回ltr
	 */
	public Map<String, List<YizhenRepFailedBean>> mapFailed = new LinkedHashMap<String, List<YizhenRepFailedBean>>();
	/**
	 * 完成ltr
	 */
	private Map<String, List<YizhenRepSuccessBean>> mapSuccess = new LinkedHashMap<String, List<YizhenRepSuccessBean>>();
	/**
	 * 处理中ltr
	 */
	private List<YizhenRepProgressBean> listOngoing = new ArrayList<YizhenRepProgressBean>();

	/**
	 * Scratch lists used by the parsers. Each date group gets a fresh list that goes into its map,
	 * so after parsing these fields point only at the last group.
	 */
	private List<YizhenRepFailedBean> listFailed;
	private List<YizhenRepSuccessBean> listSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yizhen_report);
		dm = getResources().getDisplayMetrics();

		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);

		// Order matters: initView creates iv_line and the fragments that initImageLine and the
		// network callback use, and initEvent attaches listeners to views already looked up.
		initView();
		initImageLine();
		initData();
		initEvent();

	}

	private void initView() {

		findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);

		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		((TextView) findViewById(R.id.current_activity_text)).setText("原始报告");

		tv_success = (TextView) findViewById(R.id.tv_success);
		tv_ongoing = (TextView) findViewById(R.id.tv_ongoing);
		tv_failed = (TextView) findViewById(R.id.tv_failed);
		iv_line = (ImageView) findViewById(R.id.iv_line);
		pager = (ViewPager) findViewById(R.id.medorireport_pager);
		// 水平滚动的页数设置为3
		pager.setOffscreenPageLimit(3);
		// Created before the adapter is set, so fragmentlist already has all three entries when
		// the pager first asks for items.
		regFailFragment = new YizhenRegFailFragment();
		regOnGoingFragment = new YizhenRegOngoingFragment();
		regSuccessFragment = new YizhenRegSuccessFragment();
		fragmentlist.add(regSuccessFragment);
		fragmentlist.add(regOnGoingFragment);
		fragmentlist.add(regFailFragment);
		// Setting the adapter leads to instantiateItem, which may swap in restored fragments and
		// overwrite the three fields just assigned.
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		pager.setCurrentItem(0);
		// Registered after setCurrentItem(0), so the initial selection never reaches
		// onPageSelected.
		pager.setOnPageChangeListener(this);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int arg2) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_line
				.getLayoutParams();
		Log.e("offset:", offset + "");
		if (currentIndex == 0 && position == 0) {// 0->1
			lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 3) + currentIndex
					* (screenWidth / 3));
		} else if (currentIndex == 1 && position == 0) { // 1->0
			lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 3) + currentIndex
					* (screenWidth / 3));
		} else if (currentIndex == 1 && position == 1) { // 1->2
			lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 3) + currentIndex
					* (screenWidth / 3));
		} else if (currentIndex == 2 && position == 1) { // 2->1
			lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 3) + currentIndex
					* (screenWidth / 3));
		}
		iv_line.setLayoutParams(lp);
	}

	@Override
	public void onPageSelected(int position) {
		// Every tab is first reset to black text and its off icon; then only the selected tab is
		// recoloured and given its on icon.
		setAllTextColor();
		seAllDrawable();
		if (position == 0) {
			// 成功诊断
			tv_success.setTextColor(getResources()
					.getColor(R.color.report_blue));
			Drawable drawablesuccess = getResources().getDrawable(
					R.drawable.recognition_success_on);
			// setCompoundDrawables draws the drawable within its own bounds, so the bounds are set
			// to its natural size first, or the icon would not show.
			drawablesuccess.setBounds(0, 0,
					drawablesuccess.getMinimumWidth(),
					drawablesuccess.getMinimumHeight());
			tv_success.setCompoundDrawables(drawablesuccess, null, null, null);
		} else if (position == 1) {
			// 处理中
			tv_ongoing.setTextColor(getResources().getColor(R.color.report_blue));
			Drawable drawablesuccess = getResources().getDrawable(
					R.drawable.recognition_on);
			drawablesuccess.setBounds(0, 0,
					drawablesuccess.getMinimumWidth(),
					drawablesuccess.getMinimumHeight());
			tv_ongoing.setCompoundDrawables(drawablesuccess, null, null, null);
		} else if (position == 2) {
			// 驳回
			tv_failed.setTextColor(getResources().getColor(R.color.report_orgen));
			Drawable drawablesuccess = getResources().getDrawable(
					R.drawable.recognition_failure_on);
			drawablesuccess.setBounds(0, 0,
					drawablesuccess.getMinimumWidth(),
					drawablesuccess.getMinimumHeight());
			tv_failed.setCompoundDrawables(drawablesuccess, null, null, null);
		}
		// Stored last, so later calls to onPageScrolled measure from the newly selected tab.
		currentIndex = position;

	}

	private void seAllDrawable() {
			Drawable drawablesuccess = getResources().getDrawable(
					R.drawable.recognition_success_off);
			drawablesuccess.setBounds(0, 0,
					drawablesuccess.getMinimumWidth(),
					drawablesuccess.getMinimumHeight());
			tv_success.setCompoundDrawables(drawablesuccess, null, null, null);

			Drawable drawableongoing = getResources().getDrawable(
					R.drawable.recognition_off);
			drawableongoing.setBounds(0, 0,
					drawableongoing.getMinimumWidth(),
					drawableongoing.getMinimumHeight());
			tv_ongoing.setCompoundDrawables(drawableongoing, null, null, null);

			Drawable drawablefailed = getResources().getDrawable(
					R.drawable.recognition_failure_off);
			drawablefailed.setBounds(0, 0,
					drawablefailed.getMinimumWidth(),
					drawablefailed.getMinimumHeight());
			tv_failed.setCompoundDrawables(drawablefailed, null, null, null);
	}

	private void setAllTextColor() {
		tv_failed.setTextColor(getResources().getColor(R.color.report_black));
		tv_ongoing.setTextColor(getResources().getColor(R.color.report_black));
		tv_success.setTextColor(getResources().getColor(R.color.report_black));
	}

	private void initImageLine() {
		// Reads the window's display width in pixels. screenWidth stays 0 until this runs, and
		// onPageScrolled relies on it.
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_line
				.getLayoutParams();
		// The underline spans one tab, a third of the width: for 1080 px that is 360. Integer
		// division drops any remainder.
		lp.width = screenWidth / 3;
		iv_line.setLayoutParams(lp);
	}

	private void initData() {
		getNetData();
	}

	private void getNetData() {

		// uid and token travel in the query string. On failure only a log line is written, so the
		// fragments keep whatever data they already had.
		httpGet("https://api.reports.example/yiserver/v2/user/ltr/all?uid=" + uid
				+ "&token=" + token, new RequestCallBack() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("YizhenReportSetActivity", error.toString());
			}

			@Override
			public void onResponse(String response) {
				// parse refills the three containers first. The activity's own map and list
				// objects are then passed to the fragments.
				parse(response);
				Log.e("YizhenReportSetActivity", response);

				if (mapSuccess != null)
					regSuccessFragment.leadData(mapSuccess);
				if (listOngoing != null)
					regOnGoingFragment.leadData(listOngoing);
				// The failed-tab fragment is fed only once it is attached to the activity; the
				// other two are fed without that check.
				if (regFailFragment.isAdded()) {
					if (mapFailed != null)
						regFailFragment.leadData(mapFailed);
				}
			}
		}, true);
	}

	// 解析ltr
	private void parse(String response) {

		// A failed request never reaches here, so the flag stays set and the next onStart tries
		// again.
		isRestartShow = false;
		// 解析ltr
		parseSuccessLtr(response);
		// Each section parses the whole response again on its own, so a missing or malformed key
		// in one section does not stop the other two.
		parseOnProgressLtr(response);
		parseFailedLtr(response);

	}

	private void parseSuccessLtr(String response) {
		// Cleared first, so a refetch replaces the data rather than appending to it.
		// successedLtrOrder lists the keys in display order, and successedLtr maps each key to its
		// records; the LinkedHashMap keeps that order. For example, order ["k2","k1"] gives map
		// keys k2, then k1.
		mapSuccess.clear();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray jsonSucTimeArr = json.getJSONArray("successedLtrOrder");
			JSONObject jsonSucObj = json.getJSONObject("successedLtr");
			for (int i = 0; i < jsonSucTimeArr.length(); i++) {
				listSuccess = new ArrayList<YizhenRepSuccessBean>();
				String time = jsonSucTimeArr.getString(i);
				JSONArray sucArr = jsonSucObj.getJSONArray(time);
				for (int j = 0; j < sucArr.length(); j++) {
					YizhenRepSuccessBean bean = new YizhenRepSuccessBean();
					JSONObject sucObj = sucArr.getJSONObject(j);

					bean.time = time;
					bean.createtime = sucObj.getString("createtime");
					bean.testtime = sucObj.getString("testtime");
					bean.id = sucObj.getInt("id");
					bean.hosname = sucObj.getString("hosname");
					JSONArray picsArr = sucObj.getJSONArray("picsInfo");
					// picsInfo is assigned only for a non-empty array. For [] the bean's field
					// keeps the value the bean class gives it.
					if (picsArr.length() != 0) {
						List<PicsInfoBean> list = new ArrayList<PicsInfoBean>();
						for (int x = 0; x < picsArr.length(); x++) {
							PicsInfoBean picBean = new PicsInfoBean();
							JSONObject jsonObj = picsArr.getJSONObject(x);
							picBean.pic = jsonObj.getString("pic");
							picBean.picinfo = jsonObj.getString("picinfo");
							picBean.picthumb = jsonObj.getString("picthumb");
							list.add(picBean);
						}
						bean.picsInfo = list;
					}
					listSuccess.add(bean);
				}
				mapSuccess.put(time, listSuccess);
			}
		} catch (JSONException e) {
			// A JSONException stops this section where it happens. Groups already put stay in the
			// map, and the group being built is dropped.
			e.printStackTrace();
		}

	}

	private void parseFailedLtr(String response) {
		// Same shape as the success parser, keyed by failedLtrOrder and failedLtr, and it also
		// reads content and suggest. A missing field throws and ends the loop for this section.
		mapFailed.clear();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray jsonFailedTimeArr = json.getJSONArray("failedLtrOrder");
			JSONObject jsonFailedObj = json.getJSONObject("failedLtr");
			for (int i = 0; i < jsonFailedTimeArr.length(); i++) {
				String time = jsonFailedTimeArr.getString(i);
				JSONArray sucArr = jsonFailedObj.getJSONArray(time);
				listFailed = new ArrayList<YizhenRepFailedBean>();
				for (int j = 0; j < sucArr.length(); j++) {
					YizhenRepFailedBean bean = new YizhenRepFailedBean();
					JSONObject FailedObj = sucArr.getJSONObject(j);

					bean.time = time;
					bean.content = FailedObj.getString("content");
					bean.createtime = FailedObj.getString("createtime");
					bean.id = FailedObj.getInt("id");
					bean.suggest = FailedObj.getString("suggest");
					bean.testtime = FailedObj.getString("testtime");
					JSONArray picsArr = FailedObj.getJSONArray("picsInfo");
					if (picsArr.length() != 0) {
						List<PicsInfoBean> list = new ArrayList<PicsInfoBean>();
						for (int x = 0; x < picsArr.length(); x++) {
							PicsInfoBean picBean = new PicsInfoBean();
							JSONObject jsonObj = picsArr.getJSONObject(x);
							picBean.pic = jsonObj.getString("pic");
							picBean.picinfo = jsonObj.getString("picinfo");
							picBean.picthumb = jsonObj.getString("picthumb");
							list.add(picBean);
						}
						bean.picsInfo = list;
					}
					listFailed.add(bean);
				}
				mapFailed.put(time, listFailed);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseOnProgressLtr(String response) {
		// Ongoing records arrive as a flat array rather than date groups, so they go into a plain
		// list in response order.
		listOngoing.clear();
		try {
			JSONArray proArr = new JSONObject(response)
					.getJSONArray("onProgressLtr");
			for (int j = 0; j < proArr.length(); j++) {
				YizhenRepProgressBean bean = new YizhenRepProgressBean();
				JSONObject proObj = proArr.getJSONObject(j);

				bean.createtime = proObj.getString("createtime");
				bean.id = proObj.getInt("id");
				JSONArray picsArr = proObj.getJSONArray("picsInfo");
				if (picsArr.length() != 0) {
					List<PicsInfoBean> list = new ArrayList<PicsInfoBean>();
					for (int x = 0; x < picsArr.length(); x++) {
						PicsInfoBean picBean = new PicsInfoBean();
						JSONObject jsonObj = picsArr.getJSONObject(x);
						picBean.pic = jsonObj.getString("pic");
						picBean.picinfo = jsonObj.getString("picinfo");
						picBean.picthumb = jsonObj.getString("picthumb");
						list.add(picBean);
					}
					bean.picsInfo = list;
				}
				listOngoing.add(bean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {

		iv_back.setOnClickListener(this);

		tv_success.setOnClickListener(this);
		tv_ongoing.setOnClickListener(this);
		tv_failed.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The tab labels only move the pager; the highlight and the underline follow through
		// onPageSelected and onPageScrolled.
		switch (v.getId()) {

		case R.id.iv_fragtopic_plate:
			finish();
			break;
		case R.id.tv_success:
			pager.setCurrentItem(0);
			break;
		case R.id.tv_ongoing:
			pager.setCurrentItem(1);
			break;
		case R.id.tv_failed:
			pager.setCurrentItem(2);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, including the first start. While the flag is
		// false, that first onStart adds no second request to the one onCreate made.
		if (isRestartShow) {
			getNetData();
		}
	}
}
