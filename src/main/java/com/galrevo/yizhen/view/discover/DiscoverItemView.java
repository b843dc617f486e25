/*
 * Builds one titled section of the discover screen: the layout gives a title, a "more" button and
 * a row container. The title text comes from a layout attribute, and callers insert extra views
 * into the row and choose which fragment the button opens. The button has no listener until
 * setOnclickMore is called, so call it after construction.
 */
package com.galrevo.yizhen.view.discover;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.fragment.discover.AddSimilarFriendsFragment;
import com.galrevo.yizhen.fragment.discover.ZiXunFragment;
import com.galrevo.yizhen.util.UtilTools;

public class DiscoverItemView extends FrameLayout {
	TextView discover_title,more_button;
	LinearLayout tab_view;
	public DiscoverItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated straight into this FrameLayout, so the child views below are
		// looked up in that tree before the styled title text can be applied.
		View view = View.inflate(context, R.layout.item_discover, this);
		/**
		 * 获取自定义属性
		 */
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.discover_style);
		/**
		 * 获取布局中的控件
		 */
		discover_title = ButterKnife.findById(view, R.id.discover_title);
		more_button = ButterKnife.findById(view, R.id.more_button);
		tab_view = ButterKnife.findById(view, R.id.tab_view);
		/**
		 * 把text自定义属性添加给discover_title
		 */
		discover_title.setText(a.getString(0));
		/**
		 * 释放a
		 */
		a.recycle();
	}
	/**
	 * Inserts at index 3, so tab_view must already hold at least three children, because
	 * LinearLayout rejects an index above its child count. Each later call lands at the same slot,
	 * ahead of views added earlier.
	 */
	public void addItemView(View v){
		tab_view.addView(v, 3);
	}
	/**
	 * 添加更多按钮监听器
	 * @param type
	 * @param activity
	 */
	public void setOnclickMore(final int type, final FragmentActivity activity){
		more_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Type 0 opens ZiXunFragment and type 1 opens AddSimilarFriendsFragment in
				// mainContainer. Any other type makes the click do nothing.
				if(type==0){
					UtilTools.changeFragment(R.id.mainContainer, activity, new ZiXunFragment(), true);
				}else if(type==1){
					UtilTools.changeFragment(R.id.mainContainer, activity, new AddSimilarFriendsFragment(), true);
				}
			}
		});
	}
}
