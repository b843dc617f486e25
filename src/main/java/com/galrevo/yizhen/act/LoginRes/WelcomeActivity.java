/*
 * Onboarding pager with three pages, each built from the same index in PICTURES, TITLES and
 * DESCRIPTIONS. showPage runs on every page change to update the "n/total" counter and the button
 * text. Both the button and the back key open LoginActivity and finish this screen.
 */
package com.galrevo.yizhen.act.LoginRes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;

/**
 * 欢迎页：左右滑动的几页应用介绍，底部按钮回到登录页。
 */
public class WelcomeActivity extends myBaseActivity {

	/**
	 * Parallel to TITLES and DESCRIPTIONS. The page count comes from TITLES.length, so the other
	 * arrays need at least as many entries.
	 */
	private static final int[] PICTURES = { R.drawable.boot_bg1, R.drawable.boot_bg2, R.drawable.boot_bg3 };
	private static final String[] TITLES = { "记录病历", "病友交流", "问医生" };
	private static final String[] DESCRIPTIONS = {
			"拍下化验单，指标自动整理成大表，用药和症状随时记录",
			"在话题里分享经验，和病友互相帮助",
			"把化验单和用药记录发给医生团队，获得专业解答" };

	private ViewPager vp_welcome;
	private TextView tv_page;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		vp_welcome = (ViewPager) findViewById(R.id.vp_welcome);
		tv_page = (TextView) findViewById(R.id.tv_page);
		btn_login = (Button) findViewById(R.id.btn_login);

		vp_welcome.setAdapter(new WelcomePagerAdapter());
		vp_welcome.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// ViewPager does not call onPageSelected for the initial page, so the first page's labels
		// are set here.
		showPage(0);

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is finished after opening the login page, so back from login does
				// not return here.
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				finish();
			}
		});
	}

	private void showPage(int position) {
		// For example, position 0 with three titles shows "1/3".
		tv_page.setText((position + 1) + "/" + TITLES.length);
		// Only the last page (position 2) says "立即登录"; earlier pages say "返回登录".
		btn_login.setText(position == TITLES.length - 1 ? "立即登录" : "返回登录");
	}

	@Override
	public void onBackPressed() {
		// 登录页打开欢迎页时已经关闭，返回时重新打开登录页
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	class WelcomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the view is its own key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh view is inflated every time a page comes into range; destroyItem removes it
			// again.
			View page = View.inflate(WelcomeActivity.this, R.layout.item_welcome_page, null);
			((ImageView) page.findViewById(R.id.iv_welcome_pic)).setImageResource(PICTURES[position]);
			((TextView) page.findViewById(R.id.tv_welcome_title)).setText(TITLES[position]);
			((TextView) page.findViewById(R.id.tv_welcome_desc)).setText(DESCRIPTIONS[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
