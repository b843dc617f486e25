/*
 * Adds a medication record or, when the intent carries a medicineId other than -1, edits one
 * pre-filled from the intent extras. The user types a name, and each edit queries the server for
 * matching medicines, which are shown as tappable words in a FlowLayout. Start and end dates come
 * from a three-wheel popup, and the end date may instead be marked as ongoing. The flags medFlag,
 * startTimeFlag and endTimeFlag must all be true before saving. medFlag is set only by choosing a
 * suggestion or by edit-mode pre-fill, and any typing clears it. On save, the dates are checked
 * for order and then posted to an add or modify endpoint depending on medicineId.
 */
package com.galrevo.yizhen.myltr;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.model.YizhenMedicalKeyWordBean;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.FlowLayout;
import com.galrevo.yizhen.util.GsonTools;
import com.galrevo.yizhen.view.Wheel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 添加(修改)病历
 *
 */
public class YizhenMedAddActivity extends myBaseActivity implements View.OnClickListener{

    private ImageView iv_back;
    private TextView tv_save;
    private EditText et_med_name;
    private RelativeLayout rl_start_time;
    private TextView tv_start_time;
    private RelativeLayout rl_end_time;
    private TextView tv_end_time;
    private FlowLayout words_list;
    private List<YizhenMedicalKeyWordBean.YizhenMedInfo> list = new ArrayList<YizhenMedicalKeyWordBean.YizhenMedInfo>();
    private String token;
    private String uid;
    /**
     * Stays -1 when the extra is absent, which selects add mode; any other value selects modify
     * and goes into that URL.
     */
    private int medicineId;
    /**
     * Becomes true only when the name came from a suggestion or from edit pre-fill, and
     * afterTextChanged resets it on any edit.
     */
    private boolean medFlag = false;
    private boolean startTimeFlag = false;
    private boolean endTimeFlag = false;
    private InputMethodManager mInputMethodManager; //软键盘管理者
    /**
     * Medicine id from the intent, replaced in loadNetData by the tag of a chosen suggestion when
     * one exists.
     */
    private int mid;

    private String name;
    private String startTime;
    private String endTime;
    private RelativeLayout parent_three;
    private LinearLayout ll_popup_three;
    private Button btn_confirm_three, btn_cancel_three;
    private Wheel wheel1, wheel2, wheel3;
    private TextView tv_title_three;
    private PopupWindow pop_three;
    /**
     * Wheel sources: years from 1900 to the current year, months 1 to 12 and days 1 to 31. Index i
     * therefore holds year 1900+i, month i+1 and day i+1.
     */
    private List<String> list1 = new ArrayList<String>();
    private List<String> list2 = new ArrayList<String>();
    private List<String> list3 = new ArrayList<String>();
    private TextView tv_today;
    /**
     * 1 when the popup was opened from the start row and 2 from the end row. loadTimeNetData
     * resets it to 0 after writing.
     */
    private int tvFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yizhen_med_add);
        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        token = AppSetting.getToken(YizhenMedAddActivity.this);
        uid = AppSetting.getUid(YizhenMedAddActivity.this);
        Intent intent = getIntent();
        medicineId = intent.getIntExtra("medicineId", -1);
        mid = intent.getIntExtra("mid", -1);
        name = intent.getStringExtra("name");
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");

        // initView fills the name field before initEvent attaches the TextWatcher, so edit-mode
        // pre-fill does not clear medFlag or trigger a search.
        initView();
        initPopData();
        initPop();
        initEvent();
    }

    private void initPopData() {
        /**
         * 初始化级联控件数据源
         */
        for (int i = 1900; i <= Integer.parseInt(CommonUtil.getStringYear()); i++) {
            list1.add("" + i);
        }
        // Days always run to 31 whatever month is chosen.
        for (int i = 1; i <= 12; i++) {
            list2.add("" + i);
        }
        for (int i = 1; i <= 31; i++) {
            list3.add("" + i);
        }
    }


    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_save = (TextView) findViewById(R.id.tv_selector);
        et_med_name = (EditText) findViewById(R.id.et_med_name);
        rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        words_list = (FlowLayout) findViewById(R.id.words_list);

        // In edit mode all three flags start true, because the pre-filled name and dates count as
        // already chosen. An empty endTime extra is shown as ongoing.
        if (medicineId != -1) {
            et_med_name.setText(name);
            tv_start_time.setText(CommonUtil.getFormatData(startTime));
            medFlag = true;
            startTimeFlag = true;
            endTimeFlag = true;
            if (TextUtils.isEmpty(endTime)) {
                tv_end_time.setText("至今");
            } else {
                tv_end_time.setText(CommonUtil.getFormatData(endTime));
            }
            tv_save.setText("修改");
        }
    }

    /**
     * 初始化POP
     */
    private void initPop() {
        pop_three = new PopupWindow(this);
        View View_three = View.inflate(this, R.layout.item_addmed_popupwindows_three, null);
        ll_popup_three = (LinearLayout) View_three.findViewById(R.id.ll_popup_reg3);
        tv_title_three = (TextView) View_three.findViewById(R.id.item_popupwindows_reg_title3);
        btn_confirm_three = (Button) View_three.findViewById(R.id.item_popupwindows_reg_confirm3);
        btn_cancel_three = (Button) View_three.findViewById(R.id.btn_cancel3);
        wheel1 = (Wheel) View_three.findViewById(R.id.wheel1);
        wheel2 = (Wheel) View_three.findViewById(R.id.wheel2);
        wheel3 = (Wheel) View_three.findViewById(R.id.wheel3);
        tv_today = (TextView) View_three.findViewById(R.id.tv_today);

        parent_three = (RelativeLayout) View_three.findViewById(R.id.parent3);
        // Tapping the popup's outer parent area dismisses it through the parent3 case in onClick.
        parent_three.setOnClickListener(this);
        btn_cancel_three.setOnClickListener(this);
        btn_confirm_three.setOnClickListener(this);
        tv_today.setOnClickListener(this);

        pop_three.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop_three.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pop_three.setBackgroundDrawable(new BitmapDrawable());
        pop_three.setFocusable(true);
        pop_three.setContentView(View_three);
    }

    private void initEvent() {
        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        rl_start_time.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
        et_med_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also runs when a suggestion click calls setText, which is why that handler
                // sets medFlag only after setText. Each change clears the old suggestions, and a
                // non-empty text starts a new search.
                words_list.setVisibility(View.VISIBLE);
                list.clear();
                medFlag = false; //修改病历需要 防止直接删除重设 标识
                String str = s.toString();
                words_list.removeAllViews();
                if (!TextUtils.isEmpty(str)) {
                    getKeyData(str);
                }
            }
        });
    }

    private void getKeyData(final String str) {
        /**
         * 获取候选词数据
         */
        String url = "https://api.medapp.example/yiserver/v3/medicine/good/search";
        // The typed text is URL-encoded so it can sit in the query string next to token and uid.
        String encode = URLEncoder.encode(str);
        Log.e("str", encode);
        String wholeurl = url + "?" + "token=" + token + "&uid=" + uid
                + "&key=" + encode;
        httpGet(wholeurl, new RequestCallBack() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("YizhenMedAddActivity", arg0.toString());
            }

            @Override
            public void onResponse(String arg0) {
                Log.e("YizhenMedAddActivity", arg0);
                // Drops any response whose query no longer matches the field, so a slow reply for
                // an older text cannot replace newer suggestions.
                if (str.equals(et_med_name.getText().toString())) {
                    parse(arg0);
                }
            }
        });
    }

    /**
     * 数据解析
     *
     * @param jsonstr
     */
    private void parse(String jsonstr) {
        YizhenMedicalKeyWordBean bean = GsonTools.changeGsonToBean(jsonstr, YizhenMedicalKeyWordBean.class);
        // A res of "0" means success. The list and views are cleared again because two responses
        // for the same text could both arrive.
        if ("0".equals(bean.res)) {
            list.clear();
            words_list.removeAllViews();
            list.addAll(bean.data);
            for (final YizhenMedicalKeyWordBean.YizhenMedInfo info : list) {
                TextView t = new TextView(this);
                t.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Choosing a word stores the medicine id as the field's tag, which
                        // loadNetData later reads as goodId.
                        et_med_name.setText(info.name);
                        et_med_name.setTag(info.id);
                        Editable ea = et_med_name.getText();
                        et_med_name.setSelection(ea.length());
                        words_list.removeAllViews();
                        words_list.setVisibility(View.INVISIBLE);
                        // Must come after setText above, since setText fires afterTextChanged,
                        // which sets medFlag to false.
                        medFlag = true;
                        et_med_name.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_med_name.getWindowToken(), 0);
                    }
                });
                t.setText(info.name);
                t.setTextSize(14);
                t.setTextColor(getResources().getColor(R.color.black));
                FlowLayout.LayoutParams vlp = new FlowLayout.LayoutParams(28, 22);
                t.setLayoutParams(vlp);
                t.setBackgroundResource(R.drawable.mededit_word_bg);
                words_list.addView(t);
            }
            //当显示的内容发生了改变 调用views.invalidate方法
            words_list.invalidate();
        } else {
            Log.e("YizhenMedAddActivity", jsonstr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Hides the keyboard before validating and saving.
            case R.id.tv_selector:
                et_med_name.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_med_name.getWindowToken(), 0);
                commitData();
                break;
            case R.id.rl_start_time:
                hideKeyBoard();
                tvFlag = 1; //表示点击的是开始时间
                // The popup opens on today's date. For day 5 of month 3 in year Y, the title is
                // "Y-3-5", without zero padding. The wheel indices are Y-1900, 2 and 4, matching
                // the layout of list1 to list3.
                int startYear = Integer.parseInt(CommonUtil.getStringYear());
                int startMonth = Integer.parseInt(CommonUtil.getStringMonth());
                int startDay = Integer.parseInt(CommonUtil.getStringDay());
                // The today (ongoing) option is hidden for the start date and shown only when the
                // popup is opened for the end date.
                tv_today.setVisibility(View.GONE);
                String startData = startYear + "-" + startMonth + "-" + startDay;
                JumpThreePopuWindow(wheel1, wheel2, wheel3, tv_title_three, list1, list2,
                        list3, startData, startYear - 1900, startMonth - 1, startDay - 1, true);
                ll_popup_three.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop_three.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.rl_end_time:
                hideKeyBoard();
                tvFlag = 2; //表示点击的是结束时间
                tv_today.setVisibility(View.VISIBLE);
                int endYear = Integer.parseInt(CommonUtil.getStringYear());
                int endMonth = Integer.parseInt(CommonUtil.getStringMonth());
                int endDay = Integer.parseInt(CommonUtil.getStringDay());
                String endData = endYear + "-" + endMonth + "-" + endDay;
                JumpThreePopuWindow(wheel1, wheel2, wheel3, tv_title_three, list1, list2,
                        list3, endData, endYear - 1900, endMonth - 1, endDay - 1, true);
                ll_popup_three.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop_three.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.parent3:

                ll_popup_three.clearAnimation();
                pop_three.dismiss();
                break;
            case R.id.btn_cancel3:
                ll_popup_three.clearAnimation();
                pop_three.dismiss();
                break;
            case R.id.tv_today:
                uploadTimeTodayData();
                ll_popup_three.clearAnimation();
                pop_three.dismiss();
                break;
            // Confirm reads the chosen date from the popup title text through uploadTimeData.
            case R.id.item_popupwindows_reg_confirm3: //点击确定
                uploadTimeData();
                ll_popup_three.clearAnimation();
                pop_three.dismiss();
                break;
            default:
                break;
        }
    }

    private void hideKeyBoard() {
        et_med_name.clearFocus();
        mInputMethodManager.hideSoftInputFromWindow(et_med_name.getWindowToken(), 0);
    }

    private void commitData() {
        //在点击保存的时候  判断 1:开始时间和结束时间是否需要设定  2:判断选择的名称是否在数据集中  (如果用户直接删除  就不存在了)
        if (startTimeFlag && endTimeFlag && medFlag) {
            if (TimeIsOk()) { //判断起始时间和要设置的结束时间是否可以
                loadNetData();
            } else {
                Toast.makeText(this, "停止时间不能早于开始时间", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请选择一个已有的肝病药物", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadNetData() {
        //添加或修改用药记录
        Map<String, String> map = new HashMap<String, String>();
        // The tag exists only after a suggestion was clicked; otherwise the mid from the intent is
        // sent.
        if(et_med_name.getTag()!=null){
            mid = (Integer) et_med_name.getTag(); //产品id
        }
        String name = et_med_name.getText().toString();  //产品名称
        String startstr = tv_start_time.getText().toString();
        Long startLong = CommonUtil.getLongFormatData(startstr);
        String endstr = tv_end_time.getText().toString();
        // An ongoing end date sends no endTime key at all. Dates are converted to longs by
        // CommonUtil and sent as decimal strings.
        if (!"至今".equals(endstr)) {
            Long endLong = CommonUtil.getLongFormatData(endstr);
            map.put("endTime", endLong + "");
        }
        map.put("startTime", startLong + "");
        map.put("goodId", mid + "");
        String url;
        // A medicineId from the intent selects the modify endpoint, which embeds that id in the
        // path; otherwise a new record is added.
        if (medicineId != -1) {
            //修改操作
            url = "https://api.medapp.example/yiserver/v3.2/medicine/" + medicineId + "/modify";
        } else {
            url = "https://api.medapp.example/yiserver/v3.2/medicine/add";
        }
        // uid and token travel in the query string, while startTime, endTime and goodId go in the
        // POST body.
        String wholeurl = url + "?" + "uid" + "=" + uid + "&" + "token" + "="
                + token;
        httpPost(wholeurl, map, new RequestCallBack() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("YizhenMedAddActivity", arg0.toString());
                Toast.makeText(YizhenMedAddActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String arg0) {
                try { // {"res" : "0"}
                    JSONObject json = new JSONObject(arg0);
                    String res = json.getString("res");
                    // On success, AppSetting decides whether to open the medical records web page
                    // before closing. Otherwise the activity closes and sets
                    // YizhenMedRecordsActivity.isFromMedOther.
                    if ("0".equals(res)) {
                        boolean isFirstjumpMRWebActivity = AppSetting.getIsFirstjumpMRWebActivity(YizhenMedAddActivity.this);
                        if (isFirstjumpMRWebActivity) {
                            Intent intent2 = new Intent(YizhenMedAddActivity.this, YizhenMedicalRecordsWebActivity.class);
                            startActivity(intent2);
                            finish();
                        } else {
                            finish();
                            YizhenMedRecordsActivity.isFromMedOther = true;
                        }
                    } else {
                        Toast.makeText(YizhenMedAddActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(YizhenMedAddActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Compares year, then month, then day. Equal dates pass, and an ongoing end always passes.
     * Example: start Y-5-10 and end Y-5-9 gives equal years, equal months and 10 > 9, so the
     * result is false.
     */
    private boolean TimeIsOk() {
        boolean flag = true;
        String startstr = tv_start_time.getText().toString();
        // Assumes the text is three dash-separated numbers, as produced by the popup title or
        // CommonUtil.getFormatData.
        String[] startsplit = startstr.split("-");
        int startyear = Integer.parseInt(startsplit[0]);
        int startmonth = Integer.parseInt(startsplit[1]);
        int startday = Integer.parseInt(startsplit[2]);
        String endtime = tv_end_time.getText().toString();
        if (!"至今".equals(endtime)) {
            String[] endsplit = endtime.split("-");
            int endyear = Integer.parseInt(endsplit[0]);
            int endmonth = Integer.parseInt(endsplit[1]);
            int endday = Integer.parseInt(endsplit[2]);
            if (startyear > endyear) { // 起始年份晚于设置的年份   错误
                flag = false;
            } else if (startyear == endyear) { //起始年份==设置的年 需要判断月份
                if (startmonth > endmonth) {  //起始月份在设置的月份之后  错误
                    flag = false;
                } else if (startmonth == endmonth) {  //起始月份==设置的属于该月   需要判断日期
                    if (startday > endday) { //起始日期在设置的日期之后  错误
                        flag = false;
                    } else {
                        flag = true;
                    }
                } else {
                    flag = true;
                }
            } else {
                flag = true;
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Accepts any date up to and including today for either field. A future date shows an error
     * toast and leaves the field unchanged. Example: with today as Y-6-1, the choice Y-6-2 has
     * equal year and month but day 2 > 1, so it is rejected.
     */
    private void uploadTimeData() {
        String time = tv_title_three.getText().toString();
        time = time.trim();
        String[] split = time.split("-");
        int year = Integer.parseInt(split[0]);
        int month = Integer.parseInt(split[1]);
        int day = Integer.parseInt(split[2]);
        int nowyear = Integer.parseInt(CommonUtil.getStringYear());
        int nowmonth = Integer.parseInt(CommonUtil.getStringMonth());
        int nowday = Integer.parseInt(CommonUtil.getStringDay());
        if (year < nowyear) {
            loadTimeNetData(time);
        } else if (year == nowyear) {
            if (month < nowmonth) {
                loadTimeNetData(time);
            } else if (month == nowmonth) {
                if (day < nowday) {
                    loadTimeNetData(time);
                } else if (day == nowday) { //等于 
                    loadTimeNetData(time);
                } else {
                    Toast.makeText(this, "时间不正确", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "时间不正确", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "时间不正确", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only reachable from the end-date popup, since tv_today is hidden for the start date. The end
     * field is set to the ongoing marker, which TimeIsOk and loadNetData both treat as having no
     * end time.
     */
    private void uploadTimeTodayData() {
        //点击至今
        tv_end_time.setText("至今");
        endTimeFlag = true;
    }

    /**
     * Makes no request. It only writes the date into whichever field tvFlag names and marks that
     * field as set.
     */
    private void loadTimeNetData(String time) {
        //区分到底传入的是开始时间还是结束时间
        if (tvFlag == 1) {
            tv_start_time.setText(time);
            startTimeFlag = true;
        } else if (tvFlag == 2) {
            tv_end_time.setText(time);
            endTimeFlag = true;
        }
        // Resetting to 0 means a later confirm that did not come from a row click writes to
        // neither field.
        tvFlag = 0;
    }
}
