/*
 * Full-screen picture pager: the list comes from the picList extra and the start index from
 * position. Both go to PicPagerAdapter, and the pager is then moved to that index. A touch on an
 * image closes the viewer with a fade, while any key closes it with a zoom.
 */
package com.galrevo.yizhen.act.Topic;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.adapter.myAdapter.PicPagerAdapter;

import java.util.List;

/**显示大图
 *
 */
public class Pic9Activity extends myBaseActivity implements PicPagerAdapter.OnImageTouchListener {

    private int tab;
    private List<String> picList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic);

        picList = getIntent().getStringArrayListExtra("picList");
        // Defaults to 0 when the extra is missing, so the pager opens on the first picture.
        tab = getIntent().getIntExtra("position", 0);

        initView();
    }

    private void initView() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_pic);
        PicPagerAdapter pagerAdapter = new PicPagerAdapter(this, picList, tab);
        pagerAdapter.setOnImageTouchListener(this);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(tab);

    }

    @Override
    public void imageTouch(View view) {
        finish();
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, not only Back, so any hardware key closes the viewer.
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        return true;
    }


}
