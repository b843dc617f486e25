/*
 * Shows the user's collections as two tabs, news and posts, swapping fragments inside fl_contain.
 * onCreate must run initView before initData, because the first tab switch uses the views initView
 * finds. initData opens the news tab, so mineNewsFragment exists before any switch to posts. Each
 * fragment is created once on first use and then kept; later switches hide the other fragment and
 * show it, while first display goes through UtilTools.changeFragment2 with a fresh transaction.
 */
package com.galrevo.yizhen.myprofile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.fragment.myprofile.MineNewsFragment;
import com.galrevo.yizhen.fragment.myprofile.MinePostsFragment2;
import com.galrevo.yizhen.util.UtilTools;

public class MineCollectActivity extends myBaseActivity implements
		View.OnClickListener {

	private RelativeLayout rl_new;
	private RelativeLayout rl_topic;
	private TextView tv_news;
	private TextView tv_topic;
	private View line1;
	private View line2;
	private MinePostsFragment2 minePostsFragment;
	private MineNewsFragment mineNewsFragment;
	private FrameLayout fl_contain;
	private FragmentActivity activity;
	/**
	 * Replaced by a new transaction on each tab switch, since a committed FragmentTransaction
	 * cannot be committed again.
	 */
	private FragmentTransaction transaction;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_news_collect);
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		((TextView) findViewById(R.id.current_activity_text)).setText("我的收藏");
		ImageView iv_remind = (ImageView) findViewById(R.id.iv_fragtopic_remind);
		iv_remind.setVisibility(View.GONE);
		ImageView iv_editor = (ImageView) findViewById(R.id.iv_fragtopic_editor);
		iv_editor.setVisibility(View.GONE);
		tv_news = (TextView) findViewById(R.id.tv_news);
		tv_topic = (TextView) findViewById(R.id.tv_topic);
		line1 = (View) findViewById(R.id.view1);
		line2 = (View) findViewById(R.id.view2);
		rl_new = (RelativeLayout) findViewById(R.id.rl_news);
		rl_topic = (RelativeLayout) findViewById(R.id.rl_topic);
		fl_contain = (FrameLayout) findViewById(R.id.fl_contain);
	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		rl_new.setOnClickListener(this);
		rl_topic.setOnClickListener(this);
	}

	public void initData() {

		uploadNews();

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.iv_fragtopic_plate:
			finish();
			break;

		// Tapping the tab already showing still runs the switch, which simply shows the same
		// fragment again.
		case R.id.rl_news:
			uploadNews();
			break;
		case R.id.rl_topic:
			upLoadTopic();
			break;
		}
	}

	/**
	 * 转化到帖子页
	 */
	private void upLoadTopic() {
		// With the posts tab selected, its underline and text take mine_line, while the news tab
		// gets a mine_collect underline and black text.
		transaction = getSupportFragmentManager().beginTransaction();
		line1.setBackgroundColor(getResources().getColor(R.color.mine_collect));
		tv_news.setTextColor(getResources().getColor(R.color.black));
		line2.setBackgroundColor(getResources().getColor(R.color.mine_line));
		tv_topic.setTextColor(getResources().getColor(R.color.mine_line));

		if (minePostsFragment == null) {
			minePostsFragment = new MinePostsFragment2();
		}
		// hide(mineNewsFragment) relies on initData having created the news fragment. Once both
		// fragments are added, switching is only hide and show, so neither fragment's view is
		// destroyed.
		if (minePostsFragment.isAdded()) {
			transaction.hide(mineNewsFragment).show(minePostsFragment).commit();
		} else {
			// First display of posts: the news fragment is passed as the last argument, as the one
			// currently shown.
			UtilTools.changeFragment2(R.id.fl_contain, this, minePostsFragment,
					false, transaction, mineNewsFragment);
		}
	}

	/**
	 * 转化到新闻页
	 */
	private void uploadNews() {

		transaction = getSupportFragmentManager().beginTransaction();
		// The colours mirror upLoadTopic, with mine_line on the news underline and text.
		line1.setBackgroundColor(getResources().getColor(R.color.mine_line));
		tv_news.setTextColor(getResources().getColor(R.color.mine_line));
		line2.setBackgroundColor(getResources().getColor(R.color.mine_collect));
		tv_topic.setTextColor(getResources().getColor(R.color.black));
		if (mineNewsFragment == null) {
			mineNewsFragment = new MineNewsFragment();
		}
		if (mineNewsFragment.isAdded()) {
			// the posts page may not have been created yet
			if (minePostsFragment != null) {
				transaction.hide(minePostsFragment);
			}
			transaction.show(mineNewsFragment).commit();
		} else {
			// Reached on the first call from initData, when no other fragment exists yet, so null
			// is passed in place of one.
			UtilTools.changeFragment2(R.id.fl_contain, this, mineNewsFragment,
					false, transaction, null);
		}
	}
}
