/*
 * Shows a user's profile fields and lets each be edited, keeping the text views in step with the
 * server. onCreate first reads the token and uid, then fills the picker lists and binds the views.
 * It then fetches the profile with an HTTP GET and parses the JSON reply into the text views, and
 * last builds two bottom popups, one with a single wheel and one with three wheels. Tapping a row
 * either starts a selection activity with the codes already recorded, or shows a popup and sets
 * pop1Flage or pop3Flage to mark the field. Confirming posts the popup's title text, routed by
 * that flag, and updates the row or refetches. onRestart refetches too, so changes made in other
 * activities appear on return.
 */
package com.galrevo.yizhen.myltr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.client.entity.ZhusuItemDetails;
import com.galrevo.yizhen.model.YizhenZhusuBean;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.galrevo.yizhen.view.Wheel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every row and every popup button, so all taps pass through the
 * one switch in onClick.
 */
public class ZhuSuActivity extends myBaseActivity implements View.OnClickListener {

	RelativeLayout rlCurrentDisease, rlGender, rlAge, rlHeight,
			rlWeight, rlFamilyHis, rlLiverAbnormalYears,
			rlCurrentDoctorPlan, rlNursingStatus, rlCurrentSympton,
			rlHisDescription, rlVirusGene, rlHisDis;
	TextView tvCurrentDisease, tvAge, tvGender, tvHeight, tvWeight, tvBmi,
			tvFamilyHis, tvLiverAbnormalYears, tvCurrentDoctorPlan,
			tvNursingStatus, tvCurrentSympton, tvHisDescription, tvVirusGene, tvHisDis;

	/**
	 * Last parsed profile reply. It is null until the first GET returns, which is why each jump to
	 * a selection activity checks it before reading value codes.
	 */
	private YizhenZhusuBean bean;
	public static Map<String, ZhusuItemDetails> ZhusuMap = null;

	ZhusuItemDetails zid = new ZhusuItemDetails();

	Button confirmBtn_3pickviews, cancelBtn_3pickviews, confirmBtn_pickview,
			cancelBtn_pickview, finishButton;
	TextView mTitleTextView, pop_title, pop_title_3pickviews, pop_title_pickview;

	private ImageView iv_back;
	private LinearLayout llBack;

	private Wheel wheel1, wheel2, wheel3, wheel_single;
	private TextView tv_title_three, tv_title_single;
	private LinearLayout ll_popup_three, ll_popup_single;
	private PopupWindow pop_three, pop_single;
	private Button btn_confirm_three, btn_cancel_three, btn_confirm_single,
			btn_cancel_single;
	private RelativeLayout parent_three, parent_single;

	SharedPreferences sp;

	/**
	 * Labels for the family-history wheel. The picked label's position in familyHisList, plus 60,
	 * is the value posted.
	 */
	String[] familyHisItem = { "家里没有人有乙肝", "垂直传播（即父母）乙肝", "水平传播（即兄弟姐妹）乙肝",
			"只有父母、兄弟姐妹之外的亲戚有乙肝" };
	/**
	 * Labels for the treatment-plan wheel. The picked label's index, plus 83, is the value posted.
	 */
	String[] currentDoctorPlanItem = { "无需治疗", "抗病毒为主", "抗纤维为主", "保肝降酶为主",
			"服用中药为主" };
	/**
	 * Labels for the nursing-status wheel. The picked label's index, plus 88, is the value posted.
	 */
	String[] NursingStatusItem = { "暂无计划", "正处备孕期", "正处妊娠期（正怀孕）",
			"正处哺乳期（宝宝刚出生不久）" };

	/**
	 * Filled by initPopData, then searched with indexOf in uploadPop1Data to turn the picked label
	 * back into an index.
	 */
	List<String> liverAbnormalYearList = new ArrayList<String>();
	List<String> familyHisList = new ArrayList<String>();
	List<String> currentDoctorPlanList = new ArrayList<String>();
	List<String> NursingStatusList = new ArrayList<String>();

	/**
	 * Backs the single-wheel popup. Each single-choice jump method clears and refills it, so it
	 * only ever holds the list of the field being edited.
	 */
	private List<String> singleList = new ArrayList<String>();
	/**
	 * Backing lists for the three wheels. The birthday, height and weight jump methods clear and
	 * refill all three each time.
	 */
	private List<String> list1 = new ArrayList<String>();
	private List<String> list2 = new ArrayList<String>();
	private List<String> list3 = new ArrayList<String>();

	/**
	 * Mark which row opened the popup that is showing. pop1Flage is 1, 3, 4, 5 or 6 for the
	 * single-wheel rows, and pop3Flage is 1, 2 or 3 for birthday, height and weight. onClick sets
	 * them, and the upload methods and their callbacks read them.
	 */
	private int pop1Flage, pop3Flage;

	/**
	 * Read once in onCreate and sent with every GET and POST.
	 */
	private String token, uid;

	DecimalFormat df, df2;

	public static String dataFromEditActivity = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhusu);

		// Must be loaded before initData, because getNewData builds its request URL from them.
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);
		Log.e("uid", uid);

		// initView runs before initData so the text views exist when the asynchronous reply is
		// parsed. InitPopView runs last because the popups are only touched after a tap.
		initPopData();
		initView();
		initData();
		initEvent();

		InitPopView();
	}


	private void initPopData() {
		// Copies the four family-history labels into the list that indexOf searches.
		for (int i = 0; i < 4; i++) {
			familyHisList.add(familyHisItem[i]);
		}

		// Builds 48 duration labels. i 0–2 give 0周 to 2周, i 3–5 give 1月 to 3月, i 6 gives 半年, i 7
		// gives 9个月, and i 8–47 give 1年 to 40年. So index 3 is 1月 and index 8 is 1年.
		for (int i = 0; i < 48; i++) {
			if (i >= 0 && i < 3) {
				liverAbnormalYearList.add(i + "周");
			} else if (i >= 3 && i < 6) {
				liverAbnormalYearList.add((i - 2) + "月");
			} else if (i == 6) {
				liverAbnormalYearList.add("半年");
			} else if (i == 7) {
				liverAbnormalYearList.add("9个月");
			} else {
				liverAbnormalYearList.add((i - 7) + "年");
			}
		}

		for (int i = 0; i < 5; i++) {
			currentDoctorPlanList.add(currentDoctorPlanItem[i]);
		}

		for (int i = 0; i < 4; i++) {
			NursingStatusList.add(NursingStatusItem[i]);
		}
	}

	private void initView() {
		// Hides two header icons and reuses the third as the back button, which onClick handles by
		// finishing the activity.
		findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);
		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);

		TextView text=(TextView) findViewById(R.id.current_activity_text);
		text.setText("当前症状");
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		rlCurrentDisease = (RelativeLayout) findViewById(R.id.rl_current_disease);
		rlHisDis = (RelativeLayout) findViewById(R.id.rl_med_his);
		rlVirusGene = (RelativeLayout) findViewById(R.id.rl_virus_gene);
		rlAge = (RelativeLayout) findViewById(R.id.rl_age);
		rlGender = (RelativeLayout) findViewById(R.id.rl_gender);
		rlHeight = (RelativeLayout) findViewById(R.id.rl_height);
		rlWeight = (RelativeLayout) findViewById(R.id.rl_weight);
		rlFamilyHis = (RelativeLayout) findViewById(R.id.rl_family_his);
		rlLiverAbnormalYears = (RelativeLayout) findViewById(R.id.rl_liver_abnormal_years);
		rlCurrentDoctorPlan = (RelativeLayout) findViewById(R.id.rl_current_doctor_plan);
		rlNursingStatus = (RelativeLayout) findViewById(R.id.rl_nursing_status);
		rlCurrentSympton = (RelativeLayout) findViewById(R.id.rl_current_sympton);
		rlHisDescription = (RelativeLayout) findViewById(R.id.rl_his_description);

		tvCurrentDisease = (TextView) findViewById(R.id.tv_current_disease);
		tvHisDis = (TextView) findViewById(R.id.tv_med_his);
		tvVirusGene = (TextView) findViewById(R.id.tv_virus_gene);
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		tvHeight = (TextView) findViewById(R.id.tv_height);
		tvWeight = (TextView) findViewById(R.id.tv_weight);
		tvBmi = (TextView) findViewById(R.id.tv_bmi);

		tvFamilyHis = (TextView) findViewById(R.id.tv_family_his);
		tvLiverAbnormalYears = (TextView) findViewById(R.id.tv_liver_abnormal_years);
		tvCurrentDoctorPlan = (TextView) findViewById(R.id.tv_current_doctor_plan);
		tvNursingStatus = (TextView) findViewById(R.id.tv_nursing_status);
		tvHisDescription = (TextView) findViewById(R.id.tv_his_description);
		tvCurrentSympton = (TextView) findViewById(R.id.tv_current_sympton);
	}

	/**
	 * Wires every row to onClick. The popup buttons are wired separately in InitPopView.
	 */
	private void initEvent() {
		iv_back.setOnClickListener(this);

		rlCurrentDisease.setOnClickListener(this);
		rlHisDis.setOnClickListener(this);
		rlVirusGene.setOnClickListener(this);
		rlAge.setOnClickListener(this);
		rlGender.setOnClickListener(this);
		rlHeight.setOnClickListener(this);
		rlWeight.setOnClickListener(this);
		rlFamilyHis.setOnClickListener(this);
		rlLiverAbnormalYears.setOnClickListener(this);
		rlCurrentDoctorPlan.setOnClickListener(this);
		rlNursingStatus.setOnClickListener(this);
		rlCurrentSympton.setOnClickListener(this);
		rlHisDescription.setOnClickListener(this);
	}

	private void initData() {
		getNewData();
	}

	/**
	 * Fetches the whole profile with uid and token as query parameters. A reply goes to parse. A
	 * failure only writes a log line, so the views keep whatever they showed before.
	 */
	private void getNewData() {
		String url = "https://api.server.example/yiserver/v3.1/personal/symptom/statistics" + "?" + "uid="
				+ uid + "&" + "token=" + token;
		httpGet(url, new RequestCallBack() {

			@Override
			public void onResponse(String result) {
				Log.e("ZhuSuActivity", result);
				parse(result);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("ZhuSuActivity", error.toString());
			}
		});
	}

	/**
	 * Maps the reply into YizhenZhusuBean. A res other than "0" is logged and no view changes.
	 * Multi-value fields are joined name by name with two spaces, so names A and B show as "A  B
	 * ".
	 */
	private void parse(String result) {
		bean = GsonTools.changeGsonToBean(result, YizhenZhusuBean.class);
		if (!"0".equals(bean.res)) {
			Log.e("zhusuactivity", result);
		} else {
			if (bean.data != null) {
				if (bean.data.curDis != null) {
					String cur = "";
					for (YizhenZhusuBean.CurDis as : bean.data.curDis) {
						cur = cur + as.name + "  ";
					}
					tvCurrentDisease.setText(cur);
				}

				if (bean.data.hisDis != null) {
					String cur = "";
					for (YizhenZhusuBean.HisDis as : bean.data.hisDis) {
						// The hisDis, geneDis and curSym loops skip null entries, so they never
						// add the text "null" for a missing item.
						if (as != null) {
							cur = cur + as.name + "  ";
						}

					}
					tvHisDis.setText(cur);
				}

				if (bean.data.geneDis != null) {
					String cur = "";
					for (YizhenZhusuBean.GeneDis as : bean.data.geneDis) {
						if (as != null) {
							cur = cur + as.name + "  ";
						}
					}
					tvVirusGene.setText(cur);
				}

				if (bean.data.birthday != null) {
					tvAge.setText(bean.data.birthday + "");
				}

				// sex "0" shows 女 and "1" shows 男, and an empty value clears the view. Any other
				// value leaves the previous text in place.
				if (TextUtils.isEmpty(bean.data.sex)) {
					tvGender.setText("");
				} else if ("0".equals(bean.data.sex)) {
					tvGender.setText("女");
				} else if ("1".equals(bean.data.sex)) {
					tvGender.setText("男");
				}

				// Height and weight are written as plain text. BMI is taken from the reply as a
				// string and is not computed here.
				tvHeight.setText(bean.data.height + "");
				tvWeight.setText(bean.data.weight + "");
				if (bean.data.BMI != null) {
					tvBmi.setText(bean.data.BMI);
				}

				if (bean.data.familyDis != null) {
					tvFamilyHis.setText(bean.data.familyDis.name);
				}

				if (bean.data.abnormalYears != null) {
					tvLiverAbnormalYears.setText(bean.data.abnormalYears.name);
				}

				if (bean.data.treatment != null) {
					tvCurrentDoctorPlan.setText(bean.data.treatment.name);
				}

				if (bean.data.gestation != null) {
					tvNursingStatus.setText(bean.data.gestation.name);
				}

				if (bean.data.curSym != null) {
					String curSym = "";
					for (YizhenZhusuBean.CurSym as : bean.data.curSym) {
						if (as != null) {
							curSym = curSym + as.name + "  ";
						}
					}
					tvCurrentSympton.setText(curSym);
				}

				// The description is set whenever data is present, so a missing descr replaces the
				// previous text too.
				tvHisDescription.setText(bean.data.descr);

			}
		}
	}

	/**
	 * For popup rows the flag is set just after the popup opens. It only has to be in place before
	 * the confirm tap that reads it.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_fragtopic_plate:
			finish();
			break;
		case R.id.rl_age:
			jumpBirthdayPopuW();
			pop3Flage = 1;
			break;
		case R.id.rl_gender:
			jumpGenderPopuW();
			pop1Flage = 1;
			break;
		case R.id.rl_height:
			jumpHeightPopuW();
			pop3Flage = 2;
			break;
		case R.id.rl_weight:
			jumpWeightPopuW();
			pop3Flage = 3;
			break;
		case R.id.rl_current_disease:
			jumpCurDisAcitivity();
			break;
		case R.id.rl_med_his:
			jumpHisDisAcitivity();
		    break;
		    
		case R.id.rl_virus_gene:
			jumpVirGeneActivity();
			break;
		case R.id.rl_family_his:
			jumpFamilyHisPopuW();
			pop1Flage = 3;
			break;
		case R.id.rl_liver_abnormal_years:
			jumpLiverAbnoYearPopuW();
			pop1Flage = 4;
			break;
		case R.id.rl_current_doctor_plan:
			jumpDoctorPlanPopuW();
			pop1Flage = 5;
			break;
		case R.id.rl_nursing_status:
			jumpNurseStatusPopuW();
			pop1Flage = 6;
			break;
		case R.id.rl_current_sympton:
			// Reuses the shared list field and clears it first, so codes from an earlier jump are
			// not sent again. The value extra is added only when a profile has been loaded.
			list.clear();
			intent = new Intent(this,YizhenCurSymptomActivity.class);
			if(bean!=null && bean.data!=null && bean.data.curSym!=null)
			{
				for(YizhenZhusuBean.CurSym de:bean.data.curSym)
				{
					list.add(Integer.valueOf(de.value));
				}
				intent.putIntegerArrayListExtra("value", list);
			}
			startActivity(intent);
			break;
		case R.id.rl_his_description:

			// Sends the current description text and a from marker, and starts the activity for a
			// result with request code 180.
			intent = new Intent(this,YizhenDisDescriptActivity.class);
			intent.putExtra("from", "zhusu");
			intent.putExtra("inputString", tvHisDescription.getText().toString());
			startActivityForResult(intent, 180);

			break;

		// Tapping the outer parent or cancel closes the three-wheel popup without sending
		// anything. Confirm hands off to uploadPop3Data, which closes it only after the server
		// replies.
		case R.id.parent3:
			pop_three.dismiss();
			ll_popup_three.clearAnimation();
			break;
		case R.id.btn_cancel3:
			pop_three.dismiss();
			ll_popup_three.clearAnimation();
			break;
		case R.id.item_popupwindows_reg_confirm3:
			uploadPop3Data();
			break;

		// Same pattern for the single-wheel popup: parent or cancel closes it, and confirm sends
		// through uploadPop1Data.
		case R.id.btn_cancel:
			pop_single.dismiss();
			ll_popup_single.clearAnimation();
			break;
		case R.id.parent:
			pop_single.dismiss();
			ll_popup_single.clearAnimation();
			break;
		case R.id.item_popupwindows_reg_confirm:
			uploadPop1Data();
			break;

		default:
			break;
		}
	}
	/**
	 * Scratch list of value codes, shared by every jump to a selection activity and cleared before
	 * each use.
	 */
	private ArrayList<Integer> list=new ArrayList<Integer>();
	private boolean isFirst = true;

	/**
	 * Starts the current-disease activity, passing the codes already recorded under the key value.
	 * If no profile is loaded yet, the activity starts without that extra.
	 */
	private void jumpCurDisAcitivity() {
		Intent intent = new Intent(this,YizhenCurDisActivity.class);
		list.clear();
		if(bean!=null && bean.data!=null && bean.data.curDis!=null)
		{
			for(YizhenZhusuBean.CurDis de:bean.data.curDis)
			{
				list.add(de.value);
			}
			intent.putIntegerArrayListExtra("value", list);
		}
		startActivity(intent);
	}

	/**
	 * Same as jumpCurDisAcitivity, but for past diseases. The codes are boxed with
	 * Integer.valueOf.
	 */
	private void jumpHisDisAcitivity() {
		Intent intent = new Intent(this,YizhenHisDisActivity.class);
		list.clear();
		if(bean!=null && bean.data!=null && bean.data.hisDis!=null)
		{
			for(YizhenZhusuBean.HisDis de:bean.data.hisDis)
			{
				list.add(Integer.valueOf(de.value));
			}
			intent.putIntegerArrayListExtra("value", list);
		}
		startActivity(intent);
	}

	/**
	 * Same pattern for the virus-gene entries in geneDis.
	 */
	private void jumpVirGeneActivity() {
		Intent intent = new Intent(this,YizhenVirGeneActivity.class);
		list.clear();
		if(bean!=null && bean.data!=null && bean.data.geneDis!=null)
		{
			for(YizhenZhusuBean.GeneDis de:bean.data.geneDis)
			{
				list.add(Integer.valueOf(de.value));
			}
			intent.putIntegerArrayListExtra("value", list);
		}
		startActivity(intent);
	}

	/**
	 * 跳转至生日
	 */
	private void jumpBirthdayPopuW() {
		// Years run from 1900 to the current year reported by CommonUtil, months 1–12, and days
		// 1–31 for every month. The default indices 80, 5 and 14 select 1980, 6 and 15 in these
		// lists, matching the default text 1980-6-15.
		list1.clear();
		list2.clear();
		list3.clear();
		for (int i = 1900; i <= Integer.parseInt(CommonUtil.getStringYear()); i++) {
			list1.add(i + "");
		}

		for (int i = 1; i <= 12; i++) {
			list2.add(i + "");
		}

		for (int i = 1; i <= 31; i++) {
			list3.add(i + "");
		}
		JumpThreePopuWindow(wheel1, wheel2, wheel3, tv_title_three, list1,
				list2, list3, "1980-6-15", 80, 5, 14, true);

		ll_popup_three.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		pop_three.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
				0);
	}

	/**
	 * 跳转至身高
	 */
	private void jumpHeightPopuW() {
		list1.clear();
		list2.clear();
		list3.clear();
		// The first wheel holds a blank, 1 or 2, and the other two hold 0–9. Indices 1, 7 and 0
		// select "1", "7" and "0", matching the default "170".
		list1.add(" ");
		list1.add("1");
		list1.add("2");
		for (int i = 0; i < 10; i++) {
			list2.add("" + i);
		}
		for (int i = 0; i < 10; i++) {
			list3.add("" + i);
		}
		JumpThreePopuWindow(wheel1, wheel2, wheel3, tv_title_three, list1,
				list2, list3, "170", 1, 7, 0, false);

		ll_popup_three.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		pop_three.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
				0);
	}

	/**
	 * 跳转至体重
	 */
	private void jumpWeightPopuW() {
		list1.clear();
		list2.clear();
		list3.clear();
		// Same wheels as height. Indices 0, 7 and 0 select the blank, "7" and "0", matching the
		// default " 70" with its leading space.
		list1.add(" ");
		list1.add("1");
		list1.add("2");
		for (int i = 0; i < 10; i++) {
			list2.add("" + i);
		}
		for (int i = 0; i < 10; i++) {
			list3.add("" + i);
		}
		JumpThreePopuWindow(wheel1, wheel2, wheel3, tv_title_three, list1,
				list2, list3, " 70", 0, 7, 0, false);

		ll_popup_three.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		pop_three.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
				0);
	}

	/**
	 * 跳转至性别
	 */
	private void jumpGenderPopuW() {
		// Only 男 and 女 are offered. The default index 1 is 女, matching the default text.
		singleList.clear();
		singleList.add("男");
		singleList.add("女");
		JumpOnePopuWindow(wheel_single, tv_title_single, singleList, "女", 1,
				false);

		ll_popup_single.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		pop_single.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
				0);
	}

	/**
	 * 跳转至家族史
	 */
	private void jumpFamilyHisPopuW() {
		singleList.clear();
		for (String str : familyHisItem) {
			singleList.add(str);
		}
		// Starts on the first label, at index 0, which uploadPop1Data turns into value 60.
		JumpOnePopuWindow(wheel_single, tv_title_single, singleList, singleList.get(0), 0, true);

		ll_popup_single.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		pop_single.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
				0);
	}

	/**
	 * 跳转至肝异常年限
	 */
	private void jumpLiverAbnoYearPopuW() {
		singleList.clear();
		singleList.addAll(liverAbnormalYearList);
		// Index 3 in liverAbnormalYearList is 1月, so the wheel opens on that label.
		JumpOnePopuWindow(wheel_single, tv_title_single, singleList,
				singleList.get(3), 3, true);

		ll_popup_single.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		pop_single.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
				0);
	}

	/**
	 * 跳转至当前治疗方案
	 */
	private void jumpDoctorPlanPopuW() {
		singleList.clear();
		for (String str : currentDoctorPlanItem) {
			singleList.add(str);
		}
		// Starts on the first plan label, which posts as 83.
		JumpOnePopuWindow(wheel_single, tv_title_single, singleList, singleList.get(0), 0, true);

		ll_popup_single.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		pop_single.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
				0);
	}

	/**
	 * 跳转至哺乳状态
	 */
	private void jumpNurseStatusPopuW() {
		singleList.clear();
		for (String str : NursingStatusItem) {
			singleList.add(str);
		}
		// Starts on the first nursing label, which posts as 88.
		JumpOnePopuWindow(wheel_single, tv_title_single, singleList, singleList.get(0), 0, true);

		ll_popup_single.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		pop_single.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
				0);
	}

	/**
	 * 上传单个滚轮数据到服务器
	 */
	private void uploadPop1Data() {

		// The gender branch maps the popup title back to a code, 女 to "0" and 男 to "1". Any other
		// text leaves gender empty, and the gender parameter is then left out of the POST.
		if (pop1Flage == 1) {
			String strgender = tv_title_single.getText().toString().trim();
			String gender = "";
			if ("女".equals(strgender)) {
				gender = "0";
			} else if ("男".equals(strgender)) {
				gender = "1";
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("uid", uid);
			if(!TextUtils.isEmpty(gender)){
				params.put("gender", gender);
			}
			httpPost("https://api.server.example/yiserver/v3/personal/edit/gender", params,
					new RequestCallBack() {
						@Override
						public void onResponse(String result) {
							try {
								String parseRes = new JSONObject(result)
										.getString("res");

								if ("0".equals(parseRes)) {
									String str = tv_title_single.getText()
											.toString().trim();
									// On success the row shows the picked text, except 未知, which
									// clears the row.
									if ("未知".equals(str)) {
										tvGender.setText("");
									} else {
										tvGender.setText(str);
									}
								} else {
									Log.e("ZhuSuActivity", parseRes);
								}
								// The popup closes on success and on a non-zero res. A reply that
								// is not JSON with a res key is only printed, and the popup stays
								// open.
								ll_popup_single.clearAnimation();
								pop_single.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("ZhuSuActivity", error.toString());
							ll_popup_single.clearAnimation();
							pop_single.dismiss();
						}
					});

		} else {
			// The other single-wheel fields post a code built from the picked label's index plus a
			// per-field offset. The third family-history label, at index 2, posts 62. 半年, at index
			// 6 in liverAbnormalYearList, posts 68.
			String value = "";
			String str = tv_title_single.getText().toString().trim();
			if (pop1Flage == 3) {
				int indexOf = familyHisList.indexOf(str);
				value = (indexOf + 60) + "";
			} else if (pop1Flage == 4) {
				int indexOf = liverAbnormalYearList.indexOf(str);
				value = (indexOf + 62) + "";
			} else if (pop1Flage == 5) {
				int indexOf = currentDoctorPlanList.indexOf(str);
				value = (indexOf + 83) + "";
			} else if (pop1Flage == 6) {
				int indexOf = NursingStatusList.indexOf(str);
				value = (indexOf + 88) + "";
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("uid", uid);
			params.put("value", value);
			// pop1Flage is appended to the path, so the liver-years row posts to .../symptom/4.
			httpPost("https://api.server.example/yiserver/v3/personal/edit/symptom/" + pop1Flage, params,
					new RequestCallBack() {
						@Override
						public void onResponse(String result) {
							try {
								String parseRes = new JSONObject(result)
										.getString("res");

								// The callback reads pop1Flage when the reply arrives, so it
								// updates whichever row the flag names at that moment.
								if ("0".equals(parseRes)) {
									if (pop1Flage == 3) {
										tvFamilyHis
												.setText(tv_title_single
														.getText().toString()
														.trim());
									} else if (pop1Flage == 5) {
										tvCurrentDoctorPlan.setText(tv_title_single
												.getText().toString().trim());
									} else if (pop1Flage == 6) {
										tvNursingStatus.setText(tv_title_single
												.getText().toString().trim());
									} else if (pop1Flage == 4) {
										tvLiverAbnormalYears
												.setText(tv_title_single
														.getText().toString()
														.trim());
									}
								} else {
									Log.e("ZhuSuActivity", parseRes);
								}
								ll_popup_single.clearAnimation();
								pop_single.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("ZhuSuActivity", error.toString());

							ll_popup_single.clearAnimation();
							pop_single.dismiss();
						}
					});

		}
	}

	/**
	 * Posts the three-wheel title text exactly as shown, trimmed, for birthday, height or weight,
	 * chosen by pop3Flage. Any other pop3Flage value sends nothing.
	 */
	private void uploadPop3Data() {
		if (pop3Flage == 1) {
			String birthday = tv_title_three.getText().toString().trim();
			Map<String, String> params = new HashMap<String, String>();
			params.put("birthday", birthday);
			params.put("token", token);
			params.put("uid", uid);

			httpPost("https://api.server.example/yiserver/v3/personal/edit/birthday", params,
					new RequestCallBack() {
						@Override
						public void onResponse(String result) {
							try {
								String parseRes = new JSONObject(result)
										.getString("res");

								if ("0".equals(parseRes)) {

									// On a successful birthday save, the picked text is written
									// straight into tvAge.
									tvAge.setText(tv_title_three.getText()
											.toString().trim());

								} else {
									Log.e("ZhuSuActivity", parseRes);
								}

								ll_popup_three.clearAnimation();
								pop_three.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("ZhuSuActivity", error.toString());

							ll_popup_three.clearAnimation();
							pop_three.dismiss();
						}
					});

		} else if (pop3Flage == 2) {
			String height = tv_title_three.getText().toString().trim();
			Map<String, String> params = new HashMap<String, String>();
			params.put("height", height);
			params.put("token", token);
			params.put("uid", uid);

			httpPost("https://api.server.example/yiserver/v3/personal/edit/height", params,
					new RequestCallBack() {
						@Override
						public void onResponse(String result) {
							try {
								String parseRes = new JSONObject(result)
										.getString("res");

								if ("0".equals(parseRes)) {
									// On a successful height save, the whole profile is refetched
									// instead of setting the text. This also refreshes the
									// server's BMI shown in tvBmi.
									getNewData();
								} else {
									Log.e("ZhuSuActivity", parseRes);
								}
								ll_popup_three.clearAnimation();
								pop_three.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("ZhuSuActivity", error.toString());
							ll_popup_three.clearAnimation();
							pop_three.dismiss();
						}
					});

		} else if (pop3Flage == 3) {
			String weight = tv_title_three.getText().toString().trim();
			Map<String, String> params = new HashMap<String, String>();
			params.put("weight", weight);
			params.put("token", token);
			params.put("uid", uid);

			httpPost("https://api.server.example/yiserver/v3/personal/edit/weight", params,
					new RequestCallBack() {
						@Override
						public void onResponse(String result) {
							try {
								String parseRes = new JSONObject(result)
										.getString("res");

								if ("0".equals(parseRes)) {
									// Weight refetches for the same reason, so height, weight and
									// BMI stay consistent.
									getNewData();
								} else {
									Log.e("ZhuSuActivity", parseRes);
								}
								ll_popup_three.clearAnimation();
								pop_three.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("ZhuSuActivity", error.toString());

							ll_popup_three.clearAnimation();
							pop_three.dismiss();
						}
					});

		}
	}

	/**
	 * Builds both popups once. The jump methods reuse these views and only refill their lists and
	 * starting selection.
	 */
	public void InitPopView() {
		// 底部弹出 单个滚轮选择器
		pop_single = new PopupWindow(this);

		View view_single = View.inflate(this, R.layout.item_reg2_popupwindows,
				null);

		ll_popup_single = (LinearLayout) view_single
				.findViewById(R.id.ll_popup_reg2);
		tv_title_single = (TextView) view_single
				.findViewById(R.id.item_popupwindows_reg_title);
		btn_confirm_single = (Button) view_single
				.findViewById(R.id.item_popupwindows_reg_confirm);
		btn_cancel_single = (Button) view_single.findViewById(R.id.btn_cancel);
		wheel_single = (Wheel) view_single.findViewById(R.id.info_type);
		parent_single = (RelativeLayout) view_single.findViewById(R.id.parent);

		// The parent, cancel and confirm views are routed to onClick, where their IDs pick the
		// close or upload branch.
		parent_single.setOnClickListener(this);
		btn_cancel_single.setOnClickListener(this);
		btn_confirm_single.setOnClickListener(this);

		pop_single.setWidth(LayoutParams.MATCH_PARENT);
		pop_single.setHeight(LayoutParams.WRAP_CONTENT);
		pop_single.setBackgroundDrawable(new BitmapDrawable());
		// Focusable, so the popup takes key input while it is shown.
		pop_single.setFocusable(true);// 获取焦点
		pop_single.setContentView(view_single);

		// 底部弹出 3个滚轮选择器
		pop_three = new PopupWindow(this);

		View View_three = View.inflate(this,
				R.layout.item_popupwindows_three, null);

		ll_popup_three = (LinearLayout) View_three
				.findViewById(R.id.ll_popup_reg3);
		tv_title_three = (TextView) View_three
				.findViewById(R.id.item_popupwindows_reg_title3);
		btn_confirm_three = (Button) View_three
				.findViewById(R.id.item_popupwindows_reg_confirm3);
		btn_cancel_three = (Button) View_three.findViewById(R.id.btn_cancel3);
		wheel1 = (Wheel) View_three.findViewById(R.id.wheel1);
		wheel2 = (Wheel) View_three.findViewById(R.id.wheel2);
		wheel3 = (Wheel) View_three.findViewById(R.id.wheel3);
		parent_three = (RelativeLayout) View_three.findViewById(R.id.parent3);

		parent_three.setOnClickListener(this);
		btn_cancel_three.setOnClickListener(this);
		btn_confirm_three.setOnClickListener(this);

		pop_three.setWidth(LayoutParams.MATCH_PARENT);
		pop_three.setHeight(LayoutParams.WRAP_CONTENT);
		pop_three.setBackgroundDrawable(new BitmapDrawable());
		pop_three.setFocusable(true);// 获取焦点
		pop_three.setContentView(View_three);

	}

	/**
	 * Refetches on return from a selection activity. Those activities are started without a
	 * result, so this screen learns of their changes only from the server.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getNewData();
	}


}
