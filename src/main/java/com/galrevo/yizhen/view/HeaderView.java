/*
 * Title-bar view that inflates its layout into itself. It configures the title, three image
 * buttons, a right-side text and a bottom line from headerview_style attributes. The constructor
 * records which buttons are visible in public flags, and BaseFragment reads those flags to decide
 * which click listeners to attach. Each click setter wraps a listener in an OnClickListener on the
 * matching child.
 */
package com.galrevo.yizhen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.interf.OnBackBtnClickListener;
import com.galrevo.yizhen.interf.OnHeaderBtnClickListener;

public class HeaderView extends FrameLayout{
	RelativeLayout headView;
	TextView title;
	ImageView leftBtn;
	ImageView middleBtn;
	ImageView rightBtn;
	TextView rightText;
	View bottomline;
	
	/**
	 * These flags are set once in the constructor from attributes; later visibility changes do not
	 * update them.
	 */
	public boolean leftBtnVisible;
	public boolean rightBtnVisible;
	public boolean middleBtnVisible;
	public boolean rightTextVisible;
	public boolean backBtnEable;
	public HeaderView(Context context,AttributeSet attr) {
		super(context,attr);
		// Inflating with this view as the root must come before the lookups below, because they
		// search this view's children.
		View.inflate(context, R.layout.actionbar_custom, this);
		TypedArray a = context.obtainStyledAttributes(attr,R.styleable.headerview_style);
		
		leftBtn=ButterKnife.findById(this, R.id.leftBtn);
		rightBtn=ButterKnife.findById(this, R.id.rightBtn);
		middleBtn=ButterKnife.findById(this, R.id.middleBtn);
		rightText=ButterKnife.findById(this, R.id.rightText);
		headView=ButterKnife.findById(this, R.id.head_view);
		// A missing drawable attribute yields null, which leaves the background or image empty.
		headView.setBackground(a.getDrawable(R.styleable.headerview_style_head_background));
		bottomline=ButterKnife.findById(this, R.id.bottomline);
		title=(TextView) ButterKnife.findById(this, R.id.current_activity_text);
		title.setText(a.getString(R.styleable.headerview_style_title_txt));
		title.setTextColor(a.getColor(R.styleable.headerview_style_title_txt_color, Color.BLACK));
		leftBtn.setImageDrawable(a.getDrawable(R.styleable.headerview_style_left_btn_drawable));
		rightBtn.setImageDrawable(a.getDrawable(R.styleable.headerview_style_right_btn_drawable));
		middleBtn.setImageDrawable(a.getDrawable(R.styleable.headerview_style_middle_btn_drawable));
		
		// Only the bottom line defaults to visible; the three buttons and the right text default
		// to gone.
		bottomline.setVisibility(a.getBoolean(R.styleable.headerview_style_bottom_line_visible, true)?VISIBLE:GONE);
		leftBtnVisible=a.getBoolean(R.styleable.headerview_style_left_btn_visible, false);
		leftBtn.setVisibility(leftBtnVisible?VISIBLE:GONE);
		rightBtnVisible=a.getBoolean(R.styleable.headerview_style_right_btn_visible, false);
		rightBtn.setVisibility(rightBtnVisible?VISIBLE:GONE);
		middleBtnVisible=a.getBoolean(R.styleable.headerview_style_middle_btn_visible, false);
		middleBtn.setVisibility(middleBtnVisible?VISIBLE:GONE);
		rightTextVisible=a.getBoolean(R.styleable.headerview_style_right_text_visible, false);
		rightText.setVisibility(rightTextVisible?VISIBLE:GONE);
		
		rightText.setText(a.getString(R.styleable.headerview_style_right_text));
		// The default is 16 sp converted to pixels, which matches the COMPLEX_UNIT_PX unit passed
		// to setTextSize. A supplied dimension is already in pixels.
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.headerview_style_right_text_size,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics())));
		rightText.setTextColor(a.getColor(R.styleable.headerview_style_right_text_color, getResources().getColor(R.color.bg_green)));
		
		
		
		// Enabling back shows the left button with the back icon regardless of left_btn_visible,
		// but leftBtnVisible keeps its own value.
		backBtnEable=a.getBoolean(R.styleable.headerview_style_back_button_enable, false);
		if(backBtnEable){
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.back3));
		}
		// Recycling after the last read returns the attribute array; it must not be read
		// afterwards.
		a.recycle();
	}
	
	public void setRightText(String text){
		rightText.setText(text);
	}
	
	//下面几个点击事件，都比较简单，不做过多的介绍
	public void setOnBackBtnClick(final OnBackBtnClickListener listener) {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onBackBtnClick();
			}
		});
	}
	
	/**
	 * This shares leftBtn with setOnBackBtnClick, so whichever setter is called last owns the
	 * click.
	 */
	public void setOnLeftBtnClick(final OnHeaderBtnClickListener listener) {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onLeftBtnClick();
			}
		});
	}

	public void setOnRightBtnClick(final OnHeaderBtnClickListener listener) {
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRightBtnClick();
			}
		});
	}
	public void setOnMiddleBtnClick(final OnHeaderBtnClickListener listener) {
		middleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMiddleBtnClick();
			}
		});
	}


}
