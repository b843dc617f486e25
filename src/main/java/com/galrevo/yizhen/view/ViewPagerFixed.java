/*
 * ViewPager that catches IllegalArgumentException from its touch handling and its interception,
 * and logs it. In that case it returns false, reporting the event as neither handled nor
 * intercepted.
 */
package com.galrevo.yizhen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 超出安卓规定的事件捕获异常会有报错提示
 * 这里将出错捕获，捕获之后不处理
 * 
 * 
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerFixed(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean ret = false;
		try
		{
			ret = super.onTouchEvent(ev);
		}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}

		return ret;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean ret = false;

		try
		{
			ret = super.onInterceptTouchEvent(ev);
		}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}

		return ret;
	}
}
