/*
 * Shows the images in picsArr as swipeable pages and closes itself when a drag ends on the last
 * page without the pager settling anywhere. onCreate builds one ImageView per drawable into the
 * images list, which is the only data source for the inner MyPageAdapter. The activity listens to
 * its own pager's scroll states and uses the misScrolled flag to tell a plain drag at the end from
 * a swipe that moved to a new page. onCreate also sets the static isShowImage to true.
 */
package com.galrevo.yizhen.myltr;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.tools.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class YizhenImageRepActivity extends myBaseActivity implements
        ViewPager.OnPageChangeListener {
    /**
     * Set to true in onCreate; nothing in this class sets it back to false.
     */
    public static boolean isShowImage = false;
    /**
     * Holds one prebuilt ImageView per picsArr entry in the same order, so page index equals array
     * index.
     */
    private List<ImageView> images = new ArrayList<ImageView>();
    private ViewPager viewpager;
    /**
     * False only from the start of a drag until the next settling or idle state.
     */
    private boolean misScrolled;
    private int[] picsArr = new int[] {R.drawable.prompt_1,
            R.drawable.prompt_2
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yizhen_repimage);

        // One params object is shared by every ImageView, sized 100dp square after conversion to
        // pixels.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                CommonUtil.dip2px(this, 100),
                CommonUtil.dip2px(this, 100));
        for (int i = 0; i < picsArr.length; i++) { // 每张图片一个ImageView
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setLayoutParams(mParams);
            iv.setImageResource(picsArr[i]); // 为每个ImageView设定图片
            images.add(iv); // 保存到这个集合中作为Viewpager的数据源
        }
        // The images list must be filled before setAdapter, because getCount reads its size.
        viewpager = (ViewPager) findViewById(R.id.pager);
        MyPageAdapter mypageradapter = new MyPageAdapter();
        viewpager.setAdapter(mypageradapter); // 为Viewpager设定适配器
        viewpager.setOnPageChangeListener(this);// 为viewpager设置界面改变监听器
        isShowImage = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Example with two pages, dragging from page 0 to page 1 gives DRAGGING (false), SETTLING
        // (true), IDLE, so the last page is reached but the activity stays open. Dragging again on
        // page 1 with no settling gives DRAGGING (false), IDLE, and finish runs. Idle always sets
        // the flag back to true, so a later idle without a new drag cannot close the activity.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // 界面切换完成之后，在最后一页且未滑动时关闭
                if (viewpager.getCurrentItem() == viewpager.getAdapter()
                        .getCount() - 1 && !misScrolled) {
                    finish();
                }
                misScrolled = true;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                // 滑动中
                misScrolled = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                // 自动滑向最终位置
                misScrolled = true;
                break;

            default:
                break;
        }

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    /**
     * Serves the views from images directly, adding and removing the same instances as pages come
     * and go.
     */
    public class MyPageAdapter extends PagerAdapter {
        // 获取页卡的数量
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object instantiateItem) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == instantiateItem;
        }

        // 这个方法用来实例化页卡
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(images.get(position), 0);// 添加页卡
            // The returned key is the same view that was added, which isViewFromObject relies on.
            return images.get(position); // 返回该View
        }

        // 这个方法用来销毁页卡
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(images.get(position));
        }

    }
}
