/*
 * Lists pending friend-verification contacts and keeps the list current. validateRequery loads
 * them from ImApp.messagedao and hands the whole list to the adapter. Reloads come from onResume,
 * from the PresenceListener roster callbacks registered with the IM service, and from a
 * ContentObserver on the ValidateContactDao URI. Tapping an entry opens PersonDetailFragment in
 * validateContainer.
 */
package com.galrevo.yizhen.friends;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.adapter.ValidateFriendAdapter;
import com.galrevo.yizhen.dao.ValidateContact;
import com.galrevo.yizhen.dao.ValidateContactDao;
import com.galrevo.yizhen.interf.PresenceListener;
import com.galrevo.yizhen.message.PersonDetailFragment;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.view.pullrefreshview.InviLoadPTRL;
import com.galrevo.yizhen.xmpp.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ValidateFriendActivity
 * @Description: 显示验证开导用户的Acitivity
 */
public class ValidateFriendActivity extends FragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, PresenceListener {

    private ValidateFriendAdapter adapter;
    /**
     * Replaced on every successful requery; onItemClick indexes into it, so it is the list the
     * adapter last received.
     */
    private List<ValidateContact> subscribeContactList = new ArrayList<ValidateContact>();
    private InviLoadPTRL friendlist;
    private TextView current_activity_text;
    public LinearLayout backButton;
    private Button detail;
    private ImageView no_doc;
    private ImApp app;
    private MainActivity activity;
    /**
     * Public and only reset here; while true, a back press clears it instead of finishing the
     * activity.
     */
    public boolean isfrag = false;

    /**
     * 关闭Activity时的操作
     */
    @Override
    public boolean dispatchKeyEvent (KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isfrag == false) {
                finish();
            } else {
                isfrag = false;
            }
        }
        // Always handed on to super, so default back handling still runs after finish() or after
        // isfrag is cleared.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 初始化界面，注册监听
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_validate_friend);
        getActionBar().hide();
        app = (ImApp) getApplication();
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        detail = (Button) findViewById(R.id.button_submit);
        detail.setVisibility(View.GONE);
        current_activity_text = (TextView) findViewById(R.id.current_activity_text);
        current_activity_text.setText("新的朋友");
        friendlist = (InviLoadPTRL) findViewById(R.id.listview);
        // Empty header at list position 0, which is why onItemClick subtracts one from the clicked
        // position.
        ViewStub myFriendHeader = new ViewStub(this);
        friendlist.getRefreshableView().addHeaderView(myFriendHeader);
        adapter = new ValidateFriendAdapter(this);
        no_doc = (ImageView) findViewById(R.id.no_doc);
        // Needs adapter and no_doc, both assigned just above.
        validateRequery();
        friendlist.getRefreshableView().setOnItemClickListener(this);
        friendlist.getRefreshableView().setAdapter(adapter);
        // Paired with removal under the same Constants.JIDNULLINDICATER key in onDestroy.
        ImApp.imservice.addPresenceReceiverListener(ValidateFriendActivity.this,
                Constants.JIDNULLINDICATER);
        // The true flag also matches descendant URIs, so a notify on this URI or below it triggers
        // a reload.
        getContentResolver().registerContentObserver(
                Uri.parse("content://"
                        + ValidateContactDao.class.getName()),
                true, validateObserver);

    }

    /**
     * 活动重新执行时调用
     */
    @Override
    public void onResume() {
        super.onResume();
        // Goes through rosterModify so the empty-state image is updated as well.
        rosterModify();// 刷新数据
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate so neither the service nor the resolver calls
        // into a destroyed activity.
        getContentResolver().unregisterContentObserver(validateObserver);
        ImApp.imservice.removePresenceReceiverListener(this, Constants.JIDNULLINDICATER);
        super.onDestroy();
    }

    /**
     * 点击返回时退出
     */
    public void onClick(View v) {
        // Only backButton gets this listener, so any click here means back.
        finish();
    }

    /**
     * 查找验证联系人
     */
    private void validateRequery () {
        // Without an account the old list stays and only no_doc is shown; hiding no_doc is left to
        // rosterModify.
        if (ImApp.myAccount == null) {
            Toast.makeText(ImApp.getContext(), "无网络", Toast.LENGTH_SHORT).show();
            no_doc.setVisibility(View.VISIBLE);
        } else {
            subscribeContactList = ImApp.messagedao.findAllValidateContact();
            adapter.setData(subscribeContactList);
        }
    }

    /**
     * 列表项点击启动详细信息显示片段
     */
    public void onItemClick (AdapterView<?> parent, View view1, int position,
                             long id) {
        // 列表第一项为头部视图
        ValidateContact person = subscribeContactList.get(position - 1);
        // Position 1 maps to index 0; the friend status is turned into the index passed to
        // PersonDetailFragment.
        int status = person.getFriendStatus();
        int index = UtilTools.getPersonalIndexByStatus(status);
        UtilTools.changeFragment(R.id.validateContainer, this, new PersonDetailFragment(
                        person.getJid(), index,
                        0
                ),true
        );
    }

    /**
     * 好友请求，重新生成验证联系人列表
     */
    @Override
    public void rosterAdd() {
        rosterModify();
    }

    private void rosterModify() {
        // Skips work while the adapter is not yet built or no account is logged in, so no toast
        // comes from here.
        if(adapter!=null&&ImApp.myAccount!=null){
            validateRequery();
            // Checked after the requery: zero contacts shows no_doc, three contacts hide it.
            if (subscribeContactList.size() == 0) {
                no_doc.setVisibility(View.VISIBLE);
            } else {
                no_doc.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 好友移除请求，重新生成验证联系人列表
     */
    @Override
    public void rosterRemove() {
        rosterModify();
    }

    /**
     * 好友添加，重新生成验证联系人列表
     */
    @Override
    public void rosterSubscribe() {
        rosterModify();
    }

    /**
     * 删除好友，不做处理
     */
    @Override
    public void rosterDelete() {
    }

    /**
     * 观察联系人数据
     */
    private ContentObserver validateObserver = new ContentObserver(
            new Handler()) {
        /**
         * 数据发生改变调用进行重新查询
         */
        @Override
        public void onChange(boolean selfChange) {
            // The Handler was created along with the activity, so this runs on that thread and can
            // update the adapter directly.
            validateRequery();
        }

        /**
         * 数据发生改变调用进行重新查询
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Form delivered on newer platform versions; the uri is ignored and the same full
            // reload runs.
            validateRequery();
        }
    };
}
