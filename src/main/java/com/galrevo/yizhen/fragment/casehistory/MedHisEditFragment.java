/*
 * Edits one medication record, or fills in a new one, from a name field, a start date, an end date
 * or "至今", and a toggle stored as resistant, then posts it to the create or edit endpoint. Typing
 * in the name field runs a keyword search whose reply comes back through the EventBus and fills
 * the flow layout with suggestions; picking one sets the record's mid and opens the start-date
 * picker. The date pickers write the shared static start and end fields, and each new pick is
 * checked against them. Every change ends in checkDataVaild, which sets the static isVaild flag
 * and copies the form into item. editView writes into the views built in onCreateView, so it must
 * run after it.
 */
package com.galrevo.yizhen.fragment.casehistory;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.MedEditWord;
import com.galrevo.yizhen.client.entity.MedEditWordResult;
import com.galrevo.yizhen.client.entity.MedHisItem;
import com.galrevo.yizhen.event.RecieveResultEvent;
import com.galrevo.yizhen.okhttp.OkHttpUtil;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.DateUtil;
import com.galrevo.yizhen.util.FlowLayout;
import com.galrevo.yizhen.util.MyDatePickerDialog;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.view.BaseFragment;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class MedHisEditFragment extends BaseFragment implements android.view.View.OnClickListener
{
    /**
     * Tags on the two date views; the click listener reads them back into time_type to know which
     * field the picker edits.
     */
    private static final int TYPE_START = 1;
    private static final int TYPE_END = 2;

    private EditText edit;
    private TextView starttime;
    private TextView stoptime;
    private ToggleButton tb;
    protected MenuItem done;
    /**
     * Set only by the picker's Done button. onDateSet ignores calls made while it is false, and
     * each opening of a picker clears it.
     */
    private boolean isDone;
    private MedHisItem item;
    /**
     * TYPE_START or TYPE_END, taken from the tag of the date view last clicked; read by all three
     * dialog buttons and by onDateSet.
     */
    private int time_type;
    /**
     * Last date built by onDateSet as zero-padded year-month-day text.
     */
    private String time;
    /**
     * These fields are static, so their values carry over between instances until they are
     * overwritten; editView sets the six dates below back to "not set" for each form.
     */
    private static MyDatePickerDialog dialog;
    /**
     * Holds one TextView per keyword suggestion; it is refilled by updateListViewWithResult and
     * emptied when a suggestion is picked.
     */
    private FlowLayout wordListView;
    /**
     * Result of the last checkDataVaild call, read by onRightBtnClick to decide whether to send.
     */
    private static boolean isVaild = false;
    /**
     * -1 means no start date is known, which turns off the end-before-start check. Months here are
     * zero-based, as Calendar and the picker give them.
     */
    private static int currentStartY = -1, currentStartM = -1, currentStartD = -1;
    // 10000 表示尚未设置结束时间
    private static int currentEndY = 10000, currentEndM = 10000, currentEndD = 10000;
    /**
     * Suggestion lists keyed by the keywords each reply carries; created on the first search and
     * kept for the fragment's life.
     */
    private Map<String, List<MedEditWord>> cache;

    /**
     * Public no-argument constructor the framework uses to recreate the fragment.
     */
    public MedHisEditFragment()
    {
    }

    /**
     * The course is also kept in the arguments, from which a fragment the system recreates gets it
     * back in onCreate.
     */
    public MedHisEditFragment(MedHisItem item)
    {
        this.item = item;
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Overwrites item with the copy in the arguments. A null item passed to the other
        // constructor stays null here, which editView treats as a new record.
        item = (MedHisItem) getArguments().getSerializable("item");
    }

    // 编辑页面有编辑和新建两种状态
    @Override
    public void editView()
    {
        // With start at -1 and end at 10000, neither date check in onDateSet applies until a date
        // is known.
        currentStartY = currentStartM = currentStartD = -1;
        currentEndY = currentEndM = currentEndD = 10000;
        // A non-null item is an existing record: its fields fill the form and its dates become the
        // bounds for later picks.
        if (item != null)
        {
            starttime.setText(item.getBegindate());

            // 保存初始时间，方便校验是否有效
            DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try
            {
                // Parses begindate as yyyy-MM-dd; on a parse failure the start fields stay -1 and
                // no end-before-start check is made.
                date = fmt.parse(item.getBegindate());
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                currentStartY = cal.get(Calendar.YEAR);
                currentStartM = cal.get(Calendar.MONTH);
                currentStartD = cal.get(Calendar.DATE);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            // isuse above zero means the course is still running. The end field then shows the
            // tonow string and the end bound is set to today's date from Time.
            if (item.isuse > 0)
            {
                stoptime.setText(getString(R.string.tonow));
                Time t = new Time();
                t.setToNow();
                int year = t.year;
                int monthOfYear = t.month + 1;
                int dayOfMonth = t.monthDay;
                currentEndY = year;
                currentEndM = monthOfYear;
                currentEndD = dayOfMonth;
                // checkDataVaild rejects the form only while the end hint reads 停药时间, so an
                // emptied hint lets it pass.
                stoptime.setHint("");
            }
            else
            {
                stoptime.setText(item.getStopdate());
            }
            // A resistant value of 1 checks the toggle and any other value leaves it off; the
            // toggle's listener copies the state back into item.
            tb.setChecked(item.getResistant() == 1 ? true : false);
            edit.setText(item.getMedicinename());
        }
        else
        {
            // New record: the right button is labelled 保存, and the two hints set below mark both
            // dates as not yet picked.
            headView.setRightText("保存");
            // 新建时 item 是一个还没有 mhid 的新记录，表单的内容存进它
            item = new MedHisItem();
            starttime.setText("");
            starttime.setHint("开始时间");
            stoptime.setText("");
            // This exact hint is what checkDataVaild tests to see that no end date has been
            // picked; picking one clears it.
            stoptime.setHint("停药时间");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_med_his_edit, container, false);
        wordListView = (FlowLayout) rootView.findViewById(R.id.words_list);
        edit = (EditText) rootView.findViewById(R.id.medhis_editname);
        starttime = (TextView) rootView.findViewById(R.id.medhis_starttime);

        starttime.setTag(TYPE_START);
        stoptime = (TextView) rootView.findViewById(R.id.medhis_endtime);
        stoptime.setTag(TYPE_END);
        tb = (ToggleButton) rootView.findViewById(R.id.tb_naiyao);
        // Keeps item's resistant value in step with the toggle, 1 for checked and 0 for not.
        // Before editView has set item there is nothing to write.
        tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                if (item != null)
                {
                    item.setResistant(tb.isChecked() ? 1 : 0);
                }
            }
        });
        edit.setHint("药品名称");

        edit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (item != null)
                {
                    // Any edit that makes the text differ from the stored name drops the chosen
                    // drug id. The form then stays invalid until a suggestion is picked again.
                    if (!s.toString().equals(item.medicinename))
                    {
                        item.mid = -1;
                    }
                }
                // Validity is rechecked on every change, before the search, so the flag already
                // reflects a cleared mid.
                checkDataVaild();
                // Runs on every keystroke but not for a picked name; repeated strings are served
                // from the cache.
                if (item == null || item.mid < 0)
                {
                    doSearch(s.toString());
                }
            }
        });

        starttime.setOnClickListener(timelistener);
        stoptime.setOnClickListener(timelistener);
        // Sets isVaild for the fresh views, since the flag is static and may still hold another
        // instance's value.
        checkDataVaild();
        // Registered here and unregistered in onDestroyView, so keyword replies tagged medEdit
        // reach editWord only while the view exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Computes isVaild from four tests: a name, a start date, an end hint other than the unpicked
     * 停药时间, and a drug id from a picked suggestion (mid not negative). Only a valid form is copied
     * into item, so item keeps the last complete values while the user edits.
     */
    public void checkDataVaild()
    {
        isVaild = true;
        if (TextUtils.isEmpty(edit.getText()))
        {
            isVaild = false;
        }
        if (TextUtils.isEmpty(starttime.getText()))
        {
            isVaild = false;
        }
        if (stoptime.getHint() != null && stoptime.getHint().toString().equals("停药时间"))
        {
            isVaild = false;
        }
        if (item != null && item.mid < 0)
        {
            isVaild = false;
        }
        if(isVaild && item != null)
        {
            item.setMedicinename(edit.getText().toString());
            item.setBegindate(starttime.getText().toString());
            // The 至今 text marks an ongoing course: isuse becomes 1 and stopdate keeps whatever it
            // held. A real date is stored as stopdate with isuse 0.
            if (stoptime.getText().toString().equals("至今"))
            {
                item.isuse = 1;
            }
            else
            {
                item.setStopdate(stoptime.getText().toString());
                item.isuse = 0;
            }
            item.setResistant(tb.isChecked() ? 1 : 0);
        }
    }

    @Override
    public void onRightBtnClick()
    {
        // Relies on the flag from the last checkDataVaild call, which also copied the form into
        // item.
        if (isVaild)
        {
            Map<String, String> map = new HashMap<String, String>();
            // An mhid of 0 marks a record not yet on the server and goes to the create path. Any
            // other mhid goes to the edit path, with that mhid added to the parameters.
            if (item.getMhid() == 0)
            {
                map.put("mid", "" + item.mid);
                map.put("begindate", item.getBegindate());
                map.put("stopdate", item.getStopdate());
                map.put("isuse", "" + item.getIsuse());
                map.put("resistant", "" + item.getResistant());
                map.put("medicinename", item.getMedicinename());
                OkHttpUtil.doHttp(true, "emr/medicinemanagement/create", 3, map, new Callback()
                {
                    @Override
                    public void onResponse(Response response) throws IOException
                    {
                        // On a reply, the table-update setting is saved as "true" and the editor
                        // is closed.
                        AppSetting.saveTableUpdate("true");
                        UtilTools.stopFragment(getActivity(), MedHisEditFragment.this);
                    }

                    @Override
                    public void onFailure(Request arg0, IOException arg1)
                    {

                    }
                }, null, null);
            }
            else
            {
                map.put("mid", "" + item.mid);// 药品的id
                map.put("mhid", "" + item.getMhid());
                map.put("isuse", "" + item.getIsuse());
                map.put("resistant", "" + item.getResistant());
                map.put("begindate", item.getBegindate());
                map.put("stopdate", item.getStopdate());
                map.put("medicinename", item.getMedicinename());
                OkHttpUtil.doHttp(true, "emr/medicinemanagement/edit", 3, map, new Callback()
                {
                    @Override
                    public void onResponse(Response response) throws IOException
                    {
                        AppSetting.saveTableUpdate("true");
                        UtilTools.stopFragment(getActivity(), MedHisEditFragment.this);
                    }

                    @Override
                    public void onFailure(Request arg0, IOException arg1)
                    {

                    }
                }, null, null);
            }
        }
        else
        {
            // Shown when any of checkDataVaild's tests failed; nothing is sent.
            Toast.makeText(ImApp.getContext(), "请填写完整数据", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by the Done button with the picker's values; monthOfYear is zero-based, as DatePicker
     * gives it.
     */
    private final DatePickerDialog.OnDateSetListener datechangelistener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // Month and day are padded to two digits: monthOfYear 2 and dayOfMonth 5 give "03" and
            // "05".
            String m = "" + ((monthOfYear + 1));
            if ((monthOfYear + 1) < 10)
            {
                m = "0" + m;
            }
            String d = "" + (dayOfMonth);
            if (dayOfMonth < 10)
            {
                d = "0" + d;
            }
            time = (year + "-" + m + "-" + d);

            // Only the Done button sets isDone, so any other call to this listener changes
            // nothing.
            if (isDone)
            {
                // A new start that falls after a known end is rejected with a toast and no change;
                // the comparison goes year, then month, then day.
                if (time_type == TYPE_START)
                {
                    // 检查开始时间不能晚于结束时间
                    if (currentEndY != 10000
                            && (year > currentEndY || year == currentEndY && monthOfYear > currentEndM || year == currentEndY
                                    && monthOfYear == currentEndM && dayOfMonth > currentEndD))
                    {
                        Toast.makeText(ImApp.getContext(), "开始时间要早于结束时间", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // An accepted start becomes the bound that later end picks are checked
                    // against.
                    currentStartY = year;
                    currentStartM = monthOfYear;
                    currentStartD = dayOfMonth;
                    starttime.setText(time);
                    starttime.setHint("");
                    starttime.requestLayout();
                }
                else if (time_type == TYPE_END)
                {
                    // 检查结束时间不能早于开始时间
                    if (currentStartY != -1
                            && (year < currentStartY || year == currentStartY && monthOfYear < currentStartM || year == currentStartY
                                    && monthOfYear == currentStartM && dayOfMonth < currentStartD))
                    {
                        // Reached when the end falls before a known start. For example, with a
                        // start of month 3, day 10 and an end of month 3, day 9 in the same year,
                        // years and months tie and 9 < 10.
                        Toast.makeText(ImApp.getContext(), "结束时间要晚于开始时间", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // An end whose DateUtil.getTime value is not before System.currentTimeMillis()
                    // is stored as 至今, which checkDataVaild records as isuse 1. The end bound then
                    // comes from DateUtil.getDate().
                    if (DateUtil.getTime(year, monthOfYear, dayOfMonth) >= System.currentTimeMillis())
                    {
                        currentEndY = DateUtil.getDate().getYear() + 1900;
                        currentEndM = DateUtil.getDate().getMonth() + 1;
                        currentEndD = DateUtil.getDate().getDate();
                        stoptime.setText("至今");
                    }
                    else
                    {
                        // A past end keeps the picked values as the bound and its text as the end
                        // date.
                        currentEndY = year;
                        currentEndM = monthOfYear;
                        currentEndD = dayOfMonth;
                        stoptime.setText(time);
                    }
                    // Clearing the hint lifts checkDataVaild's unpicked-end test.
                    stoptime.setHint("");
                    stoptime.requestLayout();
                }
                // This check, made after the text is set, is the one that sees the new date; the
                // Done button's earlier call ran on the old text.
                checkDataVaild();
            }
        }
    };

    /**
     * Opens a date picker for the clicked date view, starting at that field's stored date in item.
     */
    private View.OnClickListener timelistener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            time_type = (Integer) v.getTag();
            Calendar dtTxt = Calendar.getInstance();
            // Cleared on each opening, so only this dialog's Done button can apply a date.
            isDone = false;
            if (time_type == TYPE_START)
            {
                // begindate is split on '-' into year, month and day, and the month is lowered by
                // one for Calendar. Since all three parts are parsed before set is called, a
                // missing part or non-number leaves the picker at the current date.
                if (item.begindate != null)
                {
                    try
                    {
                        String[] part = item.begindate.split("-");
                        dtTxt.set(Integer.parseInt(part[0]), Integer.parseInt(part[1]) - 1, Integer.parseInt(part[2]));
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
            else if (time_type == TYPE_END)
            {
                // Same parsing for stopdate.
                if (item.stopdate != null)
                {
                    try
                    {
                        String[] part = item.stopdate.split("-");
                        dtTxt.set(Integer.parseInt(part[0]), Integer.parseInt(part[1]) - 1, Integer.parseInt(part[2]));
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
            // A new dialog is built on each click and kept in the static dialog field; its buttons
            // are replaced below before it is shown.
            dialog = new MyDatePickerDialog(v.getContext(), datechangelistener, dtTxt.get(Calendar.YEAR), dtTxt.get(Calendar.MONTH),
                    dtTxt.get(Calendar.DAY_OF_MONTH), "");
            // 取消按钮响应
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (which == DialogInterface.BUTTON_NEGATIVE)
                    {
                        dialog.dismiss();
                    }
                }
            });
            // 完成按钮响应
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.complete), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Done: isDone lets onDateSet act, and the picker's current values are passed
                    // to it directly.
                    isDone = true;
                    checkDataVaild();
                    DatePicker datePicker = ((DatePickerDialog) dialog).getDatePicker();
                    datechangelistener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            });
            // 至今按钮响应
            if (TYPE_END == time_type)
            {
                // The 至今 button is offered only for the end date.
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.tonow), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // isDone stays false so no picker date is applied; this button sets the
                        // end to today itself.
                        isDone = false;
                        // 至今按钮点击只在编辑结束时间时有效
                        if (time_type == TYPE_END)
                        {
                            Time t = new Time();
                            t.setToNow();
                            int year = t.year;
                            int monthOfYear = t.month + 1;
                            int dayOfMonth = t.monthDay;
                            // 验证至今的合法性
                            if (currentStartY != -1
                                    && (year < currentStartY || year == currentStartY && monthOfYear < currentStartM || year == currentStartY
                                            && monthOfYear == currentStartM && dayOfMonth < currentStartD))
                            {
                                // Rejected when today is before a known start, leaving the end
                                // unchanged.
                                Toast.makeText(ImApp.getContext(), "结束时间要晚于开始时间", Toast.LENGTH_LONG).show();
                                return;
                            }
                            currentEndY = year;
                            currentEndM = monthOfYear;
                            currentEndD = dayOfMonth;
                            // The 至今 text is what checkDataVaild maps to isuse 1.
                            stoptime.setText("至今");
                            stoptime.setHint("");
                        }
                        checkDataVaild();
                    }
                });
            }
            dialog.show();
        }
    };

    /**
     * Serves a cached suggestion list at once. Otherwise it posts the keywords to med/keywords,
     * asking for a MedEditWordResult under the medEdit tag that editWord subscribes to.
     */
    private void doSearch(final String str)
    {
        if (cache == null)
        {
            cache = new HashMap<String, List<MedEditWord>>();
        }
        if (cache.containsKey(str))
        {
            updateListViewWithResult(cache.get(str), str);
        }
        else
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("keywords", str);
            OkHttpUtil.doHttp(true, "med/keywords", 3, map, null, MedEditWordResult.class, "medEdit");
        }

    }

    // 订阅事件
    @Subcriber(tag = "medEdit")
    public void editWord(RecieveResultEvent<MedEditWordResult> event)
    {
        // Stores the list under the keywords in the reply, then shows it only if the name field
        // still matches them.
        List<MedEditWord> list = event.getResult().list;
        cache.put(event.getResult().keywords, list);
        updateListViewWithResult(list, event.getResult().keywords);
    }

    /**
     * A reply for text the user has since changed is not shown, though editWord has already cached
     * it. For example, a reply for "asp" arriving after "aspi" was typed is skipped.
     */
    private synchronized void updateListViewWithResult(List<MedEditWord> list, String str)
    {
        // 判断是否过时
        if (edit.getText().toString().equals(str))
        {
            wordListView.removeAllViews();
            // Each suggestion becomes a clickable TextView carrying its MedEditWord as tag, which
            // onClick reads back; an empty list just leaves the area cleared.
            for (MedEditWord word : list)
            {
                TextView t = new TextView(getActivity());
                t.setTag(word);
                t.setOnClickListener(this);
                t.setText(word.brandname);
                t.setTextSize(18);
                FlowLayout.LayoutParams vlp = new FlowLayout.LayoutParams(28, 22);
                t.setLayoutParams(vlp);
                t.setBackgroundResource(R.drawable.mededit_word_bg);
                wordListView.addView(t);
            }
            wordListView.invalidate();
        }
    }

    /**
     * Picking a suggestion sets mid and the name before setText. afterTextChanged then finds the
     * text equal to the name, so it keeps mid and does not search again.
     */
    @Override
    public void onClick(View v)
    {
        MedEditWord word = (MedEditWord) v.getTag();
        item.mid = word.id;
        item.medicinename = word.brandname;
        edit.setText(word.brandname);
        edit.clearFocus();
        checkDataVaild();

        // The suggestions are cleared and the start-date picker opens at once as the next step of
        // the form.
        wordListView.removeAllViews();
        timelistener.onClick(starttime);
    }
}
