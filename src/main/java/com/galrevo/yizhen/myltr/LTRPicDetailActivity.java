/*
 * Shows the items passed in as a JSON string extra in a swipeable ViewPager, one
 * LTRPicDetailFragment per LTRSuccessItem, and offers a bottom popup menu that acts on whichever
 * page is showing. onCreate parses the "json" extra into the ltrs array, and both the adapter and
 * the popup actions read that array by the pager's current index. Deleting goes through a chain of
 * dialogs: a warning, a password prompt checked by a login call, a final confirmation, then the
 * delete call, after which the activity finishes. Opening with "from" equal to "OnGoing" hides the
 * help and back controls and tells the adapter to hide each page's edit rows.
 */
package com.galrevo.yizhen.myltr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.LTRSuccessItem;
import com.galrevo.yizhen.util.AppSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LTRPicDetailActivity extends FragmentActivity implements View.OnClickListener
{

    private LTRPicsAdapter mSectionsPagerAdapter; // pager view 适配器
    private ViewPager mViewPager; // pager view
    /**
     * Built once by InitPopView in onCreate; onClick and all three menu buttons assume it is
     * already non-null.
     */
    private PopupWindow pop; // 弹出信息选择框
    /**
     * Panel inside the popup's content view; it gets the slide-in animation when the popup is
     * shown and has it cleared on every dismiss.
     */
    private LinearLayout ll_popup;
    private Button helpBtn;
    private LinearLayout llBack;
    // adapter 需要用到的
    private LTRSuccessItem[] ltrs;
    public int currselId;

    public LTRPicDetailActivity()
    {
        pop = null;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltrpic_detail);
        getActionBar().hide();

        // 获取数据
        final Intent intent = getIntent();
        // Only the exact value "OnGoing" changes behaviour here: it hides the two controls and
        // becomes adapter flag 1; any other value gives flag 0.
        final String json = intent.getStringExtra("json");
        final String from = intent.getStringExtra("from");

        // Must run before the help button is wired, because that button's click shows pop.
        InitPopView();
        // 帮助
        helpBtn = (Button) findViewById(R.id.button_submit);
        helpBtn.setText("帮助");
        helpBtn.setBackgroundColor(getResources().getColor(R.color.black));
        helpBtn.setOnClickListener(this);
        // 返回
        llBack = (LinearLayout) findViewById(R.id.btn_back);
        llBack.setOnClickListener(this);
        if (from.equals("OnGoing")) {
            // INVISIBLE still reserves the views' space in the layout, unlike GONE.
            helpBtn.setVisibility(View.INVISIBLE);
            llBack.setVisibility(View.INVISIBLE);
        }

        mViewPager = (ViewPager) findViewById(R.id.ltrpics);

        // With no "json" extra no adapter is set and the pager stays empty.
        if (json != null)
        {
            try
            {
                // 将所有JSON字符串转化为LTRSuccessItem对象
                JSONObject jobj = new JSONObject(json);
                // optJSONArray returns null instead of throwing when "list" is absent or is not an
                // array.
                JSONArray jsonList = jobj.optJSONArray("list");
                // 没有list时整个JSON就是单个化验单
                if (jsonList == null) {
                    JSONObject jspbobj = new JSONObject(json);
                    // For example, an object whose "list" has three elements yields a three-page
                    // pager, while an object without "list" is itself parsed into a one-page
                    // pager.
                    ltrs = new LTRSuccessItem[1];
                    ltrs[0] = (LTRSuccessItem) MyJSONParser.populateObjectFromJSON(LTRSuccessItem.class, jspbobj);
                }
                else {
                    ltrs = new LTRSuccessItem[jsonList.length()];
                    // Fills the pre-sized array in place, one item per list element, in list
                    // order.
                    MyJSONParser.insertArrayFromJSON(ltrs, jsonList);
                }
                // The adapter gets the same array that the popup actions index, so page position n
                // and ltrs[n] refer to the same item.
                mSectionsPagerAdapter = new LTRPicsAdapter(getSupportFragmentManager(), ltrs, mViewPager, from.equals("OnGoing") ? 1 : 0);
                mViewPager.setAdapter(mSectionsPagerAdapter);
            } catch (JSONException e)
            {
                // A parse failure is only logged: ltrs may be left partly filled and the pager is
                // left without an adapter.
                e.printStackTrace();
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            } catch (NegativeArraySizeException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }

        // 0 is Activity.RESULT_CANCELED; no other result is set anywhere in this activity before
        // it finishes.
        setResult(0);
    }

    /**
     * Deletes the item on the current page and closes the activity when the call succeeds. The
     * guard sends no request when parsing failed, when the pager index is past the array, or when
     * that slot is null.
     */
    private void deleteCurrentLTR() {
        BGTask task = new BGTask(true, null, "ltr/delete", this) {
            @Override
            public void onSuccess(APIFunction api, Object resObj) {
                super.onSuccess(api, resObj);
                finish();
            }
        };
        if (ltrs == null || mViewPager.getCurrentItem() >= ltrs.length || ltrs[mViewPager.getCurrentItem()] == null) {
            return;
        }
        // The index is read again at this point, so the item deleted is the page showing when the
        // final confirmation is tapped.
        task.setParam("ltrid", "" + ltrs[mViewPager.getCurrentItem()].id);
        task.execute();
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish(); // finish current activity
                break;
            case R.id.button_submit:
                // Help opens the action popup from the bottom of the window; the animation targets
                // the inner panel, not the popup window itself.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;

            default:
                break;

        }
    }

    /**
     * Builds the popup once and wires its three buttons. The layout's camera and photo buttons are
     * relabeled as the report-error and delete actions, and the cancel button keeps its layout
     * text.
     */
    public void InitPopView()
    {
        pop = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_popupwindows, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable together with setOutsideTouchable lets a tap outside the window
        // dismiss the popup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        bt1.setText("识别报告有误");
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        bt2.setText("删除");
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

        bt2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // First of up to four dialogs. Each step opens the next one only from its positive
                // button, so backing out at any step sends no delete request.
                new AlertDialog.Builder(LTRPicDetailActivity.this)
                        .setTitle("将要删除这张化验单")
                        .setMessage("需要填写登陆密码才能删除数据，且删除这张化验单后，相关的所有数据也将被全部删除，是否继续？")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {

                            public void onClick(final DialogInterface dialog, final int whichButton)
                            {
                                final EditText input = new EditText(LTRPicDetailActivity.this);
                                // Both flags are needed: TYPE_CLASS_TEXT on its own shows plain
                                // text, and the password variation masks it.
                                input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                                new AlertDialog.Builder(LTRPicDetailActivity.this).setTitle("正在删除化验单").setMessage("请输入密码").setView(input)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int whichButton)
                                            {
                                                final String value = input.getText().toString();

                                                // The password is checked by a login request;
                                                // success opens the final confirmation and failure
                                                // shows an error dialog, so a wrong password never
                                                // reaches deleteCurrentLTR.
                                                BGTask task = new BGTask(true, null, "v2/user/login", null)
                                                {
                                                    @Override
                                                    public void onSuccess(final APIFunction api, final Object resObj)
                                                    {
                                                        new AlertDialog.Builder(LTRPicDetailActivity.this)
                                                                .setTitle("警告")
                                                                .setMessage("密码正确，数据将从服务器永久删除，是否确定删除？")
                                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                                .setPositiveButton(android.R.string.yes,
                                                                        new DialogInterface.OnClickListener()
                                                                        {
                                                                            public void onClick(final DialogInterface dialog,
                                                                                                final int whichButton)
                                                                            {
                                                                                // Reached only after the login call succeeds and the
                                                                                // user confirms once more.
                                                                                deleteCurrentLTR();
                                                                            }
                                                                        }).setNegativeButton(android.R.string.no, null).show();
                                                    }

                                                    @Override
                                                    public void onFail(final APIFunction api, final String errMsg)
                                                    {
                                                        new AlertDialog.Builder(LTRPicDetailActivity.this).setTitle("出错了")
                                                                .setMessage("密码错误，你不能删除该化验单。请重试。")
                                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                                                {
                                                                    public void onClick(final DialogInterface dialog,
                                                                                        final int whichButton)
                                                                    {
                                                                        dialog.dismiss();
                                                                    }
                                                                }).show();
                                                    }
                                                };
                                                // The username comes from AppSetting's stored
                                                // nickname, not from anything the user types here.
                                                task.setParam("username", AppSetting.getNickname(LTRPicDetailActivity.this));
                                                task.setParam("password", value);
                                                task.execute();
                                            }
                                        })
                                        .setNegativeButton("放弃", new DialogInterface.OnClickListener()
                                        {

                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which)
                                            {
                                            }
                                        }).show();

                            }
                        }).setNegativeButton(android.R.string.no, null).show();

                // The popup is dismissed right away; the dialogs are separate windows and stay
                // open.
                pop.dismiss();
                ll_popup.clearAnimation();

            }
        });

        bt1.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {

                // Cleared before the request and set back to true in both onSuccess and onFail, so
                // it stays false only while the report request is pending.
                ImApp.addClientType = false;

                BGTask task = new BGTask(false, null, "v2/user/ltr/reportWrong", LTRPicDetailActivity.this) {
                    @Override
                    public void onSuccess(final APIFunction api, final Object resObj) {
                        super.onSuccess(api, resObj);
                        ImApp.addClientType = true;
                        Toast.makeText(ImApp.getContext(),"报错成功",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(final APIFunction api, final String errMsg) {
                        ImApp.addClientType = true;
                    }
                };
                // The report on the page showing is the one reported.
                task.setParam("ltrid", "" + ltrs[mViewPager.getCurrentItem()].id);
                task.execute();

                // The popup closes without waiting for the request; the success toast appears
                // later, from onSuccess.
                pop.dismiss();
                ll_popup.clearAnimation();

            }

        });

        bt3.setOnClickListener(new android.view.View.OnClickListener()
        {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(final View v)
            {

                pop.dismiss();
                ll_popup.clearAnimation();

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
}
