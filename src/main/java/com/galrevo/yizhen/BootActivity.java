package com.galrevo.yizhen;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 引导页：左右滑动介绍易诊的几张图，最后一页点“开始使用”回到原来的页面。
 */
public class BootActivity extends MyActivity implements View.OnClickListener {

	private static final int[] PAGES = { R.drawable.boot_bg1,
			R.drawable.boot_bg2, R.drawable.boot_bg3, R.drawable.boot_bg4,
			R.drawable.boot_bg5 };

	private LinearLayout dots;
	private Button start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		setContentView(R.layout.activity_boot);

		ViewPager pager = (ViewPager) findViewById(R.id.boot_pager);
		dots = (LinearLayout) findViewById(R.id.boot_dots);
		start = (Button) findViewById(R.id.boot_start);
		start.setOnClickListener(this);

		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(BootActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageResource(PAGES[position]);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
		});

		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < PAGES.length; i++) {
			View dot = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			dots.addView(dot, lp);
		}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		showPage(0);
	}

	private void showPage(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			dots.getChildAt(i).setBackgroundColor(
					i == position ? 0xff2bb673 : 0xffcccccc);
		}
		start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.boot_start) {
			finish();
		}
	}
}
