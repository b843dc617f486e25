/*
 * Shows one item's picture, hospital name and test time on a pager page, and lets the user correct
 * the time and the hospital through the server. The item arrives in newInstance's arguments and is
 * read back in onCreate; a "from" argument of 1 hides the editing rows. Picking a date sends the
 * new time through onFinishEditDialog. The hospital popup searches on each text change, caches
 * results per query, fills a PickerView list, and confirm sends the selected name. Both edits
 * change entity and the on-screen text only after their request succeeds.
 */
package com.galrevo.yizhen.myltr;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.HospItem;
import com.galrevo.yizhen.client.entity.LTRSuccessItem;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.EditDialog;
import com.galrevo.yizhen.util.MyDatePickerDialog;
import com.galrevo.yizhen.util.PickerView;
import com.galrevo.yizhen.util.TouchableImageView;
import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LTRPicDetailFragment extends Fragment implements EditDialog.EditDialogListener
{

    View rootView;

    private Button confirmBtn;
    private Button cancelBtn;
    /**
     * Created in onActivityCreated, so the hospital button and onDestroyView rely on that having
     * run first.
     */
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    private View viewPick;
    private PickerView access_type_pv;

    private EditText etHosp;

    private TextView pop_title;

    /**
     * Search results keyed by the exact query text; created lazily in doSearch and kept for the
     * fragment's lifetime.
     */
    private Map<String, HospItem[]> cache;
    private LTRSuccessItem entity;
    /**
     * Backing list for access_type_pv. The confirm button reads the chosen name from this list by
     * the picker's selected index, so it must stay in step with the picker's data.
     */
    private List<String> contentType;
    private TextView hostnameValueView;
    private TextView testtimeValueView;

    /**
     * Kept empty for the framework; create instances through newInstance, because onCreate and
     * onCreateView read the arguments Bundle without a null check.
     */
    public LTRPicDetailFragment() {

    }

    /**
     * entity goes into the arguments Bundle too, so a fragment the system recreates through the
     * empty constructor gets it back in onCreate.
     */
    public static LTRPicDetailFragment newInstance(LTRSuccessItem _entity, final int _from) {
        LTRPicDetailFragment fragment = new LTRPicDetailFragment();
        fragment.entity = _entity;
        Bundle args = new Bundle();
        args.putInt("from", _from);
        args.putSerializable("entity", _entity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entity = (LTRSuccessItem) getArguments().getSerializable("entity");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ltrpic_detail, container, false);

        TouchableImageView image = (TouchableImageView) rootView.findViewById(R.id.ltr_image);
        // No image request is made when the URL helper returns null, and the image view keeps its
        // layout default.
        if (APIManager.getLTRURL(entity.pic) != null) {
            Glide.with(this)
                    .load(APIManager.getLTRURL(entity.pic))
                    .placeholder(R.drawable.yulantu_4)
                    .crossFade()
                    .into(image);
        }

        hostnameValueView = (TextView) rootView.findViewById(R.id.ltr_hostname_value);
        // Both a missing name and the literal string "null" show the fallback text.
        hostnameValueView.setText(entity.hosname != null && !entity.hosname.equals("null") ? entity.hosname : "没有识别出检测医院");

        testtimeValueView = (TextView) rootView.findViewById(R.id.ltr_testtime_value);
        testtimeValueView.setText(entity.testtime);

        LinearLayout l1 = (LinearLayout) rootView.findViewById(R.id.ll_visible1);
        LinearLayout l2 = (LinearLayout) rootView.findViewById(R.id.ll_visible2);
        // if come from OnGoing
        if (getArguments().getInt("from") == 1) {
            l1.setVisibility(View.INVISIBLE);
            l2.setVisibility(View.INVISIBLE);
        }

        // 重设化验时间
        ImageButton editCreattime = (ImageButton) rootView.findViewById(R.id.editcreatetime);
        editCreattime.setOnClickListener(editCreateTimeListener);

        // 更改选择医院信息
        ImageButton editHostname = (ImageButton) rootView.findViewById(R.id.edithostname);
        editHostname.setOnClickListener(editHostNameListener);

        return rootView;
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity() is non-null by this point; the popup is rebuilt each time this callback
        // runs.
        InitPopView();
    }

    @Override
    public void onDestroyView() {
        // Dismisses a still-open popup before the views go, so its window is not left attached to
        // a torn-down page.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Set to 1 while a date dialog for the test time is open. onDateSet ignores dates unless it is
     * 1, and cancel resets it to 0.
     */
    private int edittype = 0;
    private View.OnClickListener editCreateTimeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v) {
            edittype = 1;
            Calendar dtTxt = Calendar.getInstance();
            // The dialog starts at today's date, not at the item's current test time.
            MyDatePickerDialog dialog = new MyDatePickerDialog(v.getContext(), datechangelistener, dtTxt.get(Calendar.YEAR),
                    dtTxt.get(Calendar.MONTH), dtTxt.get(Calendar.DAY_OF_MONTH), "");
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        edittype = 0;
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        }
    };

    private View.OnClickListener editHostNameListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            int[] location = new int[2];
            getActivity().getWindow ().getDecorView ().getLocationOnScreen (location);

            ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
            // Gravity.CENTER with offsets 500 and 1000 shifts the popup right and down from the
            // centre of rootView's window.
            pop.showAtLocation(rootView, Gravity.CENTER, 500, 1000);
        }
    };


    @Override
    public void onFinishEditDialog(final String inputText) {
        final String text = inputText;
        BGTask task = new BGTask(true, null, "ltr/edit", getActivity()) {
            @Override
            public void onSuccess(final APIFunction api, final Object resObj) {
                super.onSuccess(api, resObj);
                entity.testtime = text;
                testtimeValueView.setText(text);
                AppSetting.saveTableUpdate("true");
            }
        };
        task.setParam("ltrid", "" + entity.id);
        task.setParam("testtime", text);
        task.execute();
    }

    private final DatePickerDialog.OnDateSetListener datechangelistener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(final DatePicker datePicker, final int iYear, final int iMonth, final int iDay) {
            if (edittype == 1) {
                // Picker months count from 0, hence the +1. A month index of 2 and day 7 give
                // "<year>-3-7", with no zero padding.
                final String time = iYear + "-" + (iMonth + 1) + "-" + iDay;
                onFinishEditDialog(time);
            }
        }
    }; //日期监听

    /**
     * 弹出菜单初始化
     */
    public void InitPopView()
    {
        pop = new PopupWindow(getActivity());
        viewPick = LayoutInflater.from(getActivity()).inflate(R.layout.item_ltrdetail_popupwindows, null);
        ll_popup = (LinearLayout) viewPick.findViewById(R.id.ll_popup_ltrdetail);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);

        // Resize mode lets the keyboard shrink the popup while a hospital name is typed.
        pop.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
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

        // 输入时搜索匹配医院
        etHosp.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(final Editable s) {
                // Empty text skips the search, so clearing the field leaves the last list in the
                // picker.
                if(!s.toString().equals("")) {
                    doSearch(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
        });

        // 下面的选项框
        access_type_pv = (PickerView) viewPick.findViewById(R.id.info_type);
        contentType = new ArrayList<String>();
        // A single empty entry gives the picker something to show; the confirm check rejects it.
        contentType.add("");
        access_type_pv.setData(contentType);

        // 点击取消
        cancelBtn.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(final View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        // 点击确认
        confirmBtn.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(final View v) {
                final String temp = contentType.get(access_type_pv.getmCurrentSelected());

                // The two rejected values are the initial placeholder and the no-match entry that
                // updatePickViewWithResult adds. The appended "未识别医院" entry passes this check and
                // is sent as the hospital name.
                if (temp.equals("") || temp.equals("暂无匹配医院")) {
                    Toast.makeText(getActivity(), "尚未选择医院", Toast.LENGTH_LONG).show();
                }
                else {
                    BGTask task = new BGTask(true, null, "ltr/edit", getActivity()) {
                        @Override
                        public void onSuccess(final APIFunction api, final Object resObj) {
                            super.onSuccess(api, resObj);
                            Toast.makeText(LTRPicDetailFragment.this.getActivity(), "成功修改医院",
                                    Toast.LENGTH_LONG).show();
                            // Entity and label change only after the server accepts the edit; on
                            // failure the popup stays open with the old name in place.
                            entity.hosname = temp;
                            hostnameValueView.setText(temp);
                            pop.dismiss();
                            ll_popup.clearAnimation();
                        }
                    };
                    task.setParam("ltrid", "" + entity.id);
                    task.setParam("hospitalname", temp);
                    task.execute();
                }

            }

        });
    }

    /**
     * Serves a cached query straight away. Otherwise it URL-encodes the query as UTF-8 into the
     * request path and, on success, parses "matchedHospitals", caches the array and updates the
     * picker. A missing array or a parse error leaves the cache untouched, so the same text is
     * requested again next time.
     */
    private void doSearch(final String str) {
        final String temp = str;
        if (cache == null) {
            cache = new HashMap<String, HospItem[]>();
        }

        if (cache.containsKey(str)) {
            updatePickViewWithResult(cache.get(str), str);
        }
        else {
            String keyWord = "";
            try {
                keyWord = URLEncoder.encode(str.toString(), "UTF-8");
            }
            catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final BGTask task = new BGTask(false, null, "v2/doctor/hospital/keywords/" + keyWord, null) {
                @Override
                public void onSuccess(final APIFunction api, final Object resObj) {
                    super.onSuccess(api, resObj);
                    final JSONObject jobj = (JSONObject) resObj;
                    final JSONArray arr = jobj.optJSONArray("matchedHospitals");

                    if (arr != null) {
                        final HospItem[] hosps = new HospItem[arr.length()];
                        try {
                            MyJSONParser.insertArrayFromJSONNormal(hosps, arr);
                        }
                        catch (final Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                        cache.put(temp, hosps);
                        updatePickViewWithResult(hosps, temp);
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Drops results for text the user has since changed: typing "ab" after "a" discards a late
     * reply for "a". Otherwise it rebuilds the list from the hospital names, adding "暂无匹配医院" when
     * there are none, or "未识别医院" after at least one.
     */
    synchronized private void updatePickViewWithResult(final HospItem[] list, final String keywords) {
        if (etHosp.getText().toString().equals(keywords)) {
            contentType.clear();
            for (final HospItem hosp : list) {
                contentType.add(hosp.hosname);
            }

            final String str = "暂无匹配医院";
            if (contentType.size() == 0) {
                contentType.add(str);
            }
            else {
                contentType.add("未识别医院");
            }
            access_type_pv.setData(contentType);
        }
    }


}
