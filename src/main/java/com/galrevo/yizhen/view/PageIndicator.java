package com.galrevo.yizhen.view;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view. A PageIndicator has the same role as a
 * ViewPager. <br>
 * The easiest way to use a indicator is to call {@link #setViewPager(ViewPager)}.
 * However if you are using an {@link ViewPager.OnPageChangeListener}, you need <b> to
 * call the <code>setOnPageChangeListener</code> on the indicator</b> instead
 * of the ViewPager.
 * 自定义的ViewPager的实现接口
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {


    /**
     * Bind the indicator to a ViewPager.
     * 
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     * 
     * @param view
     * @param initialPosition
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>
     * Set the current page of both the ViewPager and indicator.
     * </p>
     * 
     * <p>
     * This <strong>must</strong> be used if you need to set the page before the
     * views are drawn on screen (e.g., default start page).
     * </p>
     * 
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     * 
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * <p>
     * Notify the indicator that the fragment list has changed.
     * </p>
     */
    void notifyDataSetChanged();
}
