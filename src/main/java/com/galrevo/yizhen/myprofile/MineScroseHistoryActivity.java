/*
 * Shows the user's points history as a list that grows as the user pulls up for more pages. The
 * first request, built in onCreate from uid and token, has no page parameter. Each later pull-up
 * adds "&page=" and the current page counter. Every response goes to parse, which adds a header
 * with the remaining points once, appends the returned items to the shared list and refreshes the
 * adapter. Every path through parse, and the error path, call onRefreshComplete so the pull
 * indicator is released.
 */
package com.galrevo.yizhen.myprofile;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.adapter.myAdapter.MineScoresHistoryAdapter;
import com.galrevo.yizhen.model.MineScroseHistoryItemBean;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshBase;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;
import com.xfb.user.custom.view.pulltofresh.library.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 个人中心积分记录的界面
 *
 */
public class MineScroseHistoryActivity extends myBaseActivity {

    private MineScoresHistoryAdapter scoresHistoryAdapter;
    /**
     * This list belongs to the activity and is handed to the adapter. Items are only ever
     * appended, never cleared, so the pages add up in order.
     */
    private List<MineScroseHistoryItemBean.ScoreHistoryItem> list = new ArrayList<MineScroseHistoryItemBean.ScoreHistoryItem>();
    private ImageView mIvBack;

    private String uid, token, firstUrl;
    private PullToRefreshSwipeListView lv;
    /**
     * Holds only the most recently parsed response.
     */
    private MineScroseHistoryItemBean bean;
    /**
     * Makes sure the header is added only on the first successful parse, not once per page.
     */
    private boolean isFirstLoad = true;// 头部被加载的标示
    /**
     * Number of the next page to request. It starts at 1 and goes up by one after each non-empty
     * page, so the first pull-up after a non-empty first load asks for page=2.
     */
    private int page = 1;

    private boolean isRefresh;
    private boolean isMore;// 是否还有更多数据
    private String isFirstPageData = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_scorehistory);
        token = AppSetting.getToken(this);
        uid = AppSetting.getUid(this);
        firstUrl = "https://api.service.example/yiserver/v3/personal/score/history" + "?uid=" + uid + "&token=" + token;

        initView();
        initData();
        initEvent();
    }

    private void initView() {

        mIvBack = (ImageView)findViewById(R.id.iv_fragtopic_plate);
        mIvBack.setImageResource(R.drawable.back3);
        findViewById(R.id.iv_fragtopic_editor).setVisibility(View.GONE);
        findViewById(R.id.iv_fragtopic_remind).setVisibility(View.GONE);
        TextView title=((TextView)findViewById(R.id.current_activity_text));
        title.setText("记录");

        lv = (PullToRefreshSwipeListView) findViewById(R.id.lv_fragtopic);
        // The mode allows pulling up only, and the pull-down callback below has an empty body.
        lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

    }

    private void initEvent() {

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
                // 加载更多数据
                getNewData(firstUrl + "&page=" + page);
            }
        });

    }

    private void initData() {
        getNewData(firstUrl);
    }

    private void getNewData(String url) {
        httpGet(url, new RequestCallBack() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only releases the refresh indicator. Page and list stay the
                // same, so the next pull-up asks for the same page again.
                lv.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                parse(response);
            }
        });
    }


    protected void parse(String json) {

        bean = GsonTools.changeGsonToBean(json, MineScroseHistoryItemBean.class);
        if (!"0".equals(bean.res)) {
            Log.e("MineScroseHistoryActivity", bean.res);
            lv.onRefreshComplete();
        } else if ("0".equals(bean.res) && bean.data.scores != null) {
            if (isFirstLoad) {
                View view = View.inflate(this, R.layout.item_score_head, null);
                ((TextView) view.findViewById(R.id.tv)).setText("剩余积分:" + bean.data.leftScore);
                lv.getRefreshableView().addHeaderView(view);
                isFirstLoad = false;
            }

            // An empty page leaves page unchanged and sets isMore to false. For example, if page
            // is 3 and the server returns no items, the next pull-up asks for page=3 again.
            if (bean.data.scores.size() == 0) {
                isMore = false;
            } else {

                list.addAll(bean.data.scores);
                page++;
                isMore = true;
            }

            // The adapter is created on the first successful parse, using the shared list. Later
            // parses call notifyDataSetChanged on the existing adapter instead of setting a new
            // one.
            if (scoresHistoryAdapter == null) {
                scoresHistoryAdapter = new MineScoresHistoryAdapter(this, list);
                lv.getRefreshableView().setAdapter(scoresHistoryAdapter);
                lv.onRefreshComplete();
            } else {
                scoresHistoryAdapter.notifyDataSetChanged();
                lv.onRefreshComplete();
            }

        } else {
            lv.onRefreshComplete();
        }

    }
}
