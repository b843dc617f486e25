/*
 * Settings-style row built as a vertical LinearLayout. It holds an inflated item (a round image, a
 * label, a prompt text and a message badge) and a one-pixel grey divider, all configured from
 * myprofileitemstyle attributes. Clicks on the item part are reported through setOnClickGoin, with
 * this row as the argument.
 */
package com.galrevo.yizhen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.interf.ClickGoinListener;
import com.loopj.android.image.SmartCircleImageView;

/**
 * 自定义 带图标和文字的Item
 * 
 */
public class MyprofileItem extends LinearLayout{
	SmartCircleImageView profile_image;
	TextView profile_text;
	TextView prompt_text;
	RelativeLayout message_image;
	View itemView;
	
	/**
	 * This constructor builds no children, so the setters below need an instance made by the
	 * attribute constructor.
	 */
	public MyprofileItem(Context context) {
		super(context);
	}

	public MyprofileItem(Context context, AttributeSet attr) {
		super(context, attr);
		itemView  =View.inflate(context, R.layout.item_myprofile, null);
		profile_image=ButterKnife.findById(itemView,R.id.profile_image);
		profile_text=ButterKnife.findById(itemView, R.id.profile_text);
		prompt_text=ButterKnife.findById(itemView, R.id.prompt_text);
		message_image=ButterKnife.findById(itemView, R.id.message_image);
		View itemLine=View.inflate(context, R.layout.item_grey_back, null);
		
		TypedArray a = context.obtainStyledAttributes(attr,
				R.styleable.myprofileitemstyle);
		profile_image.setBackground(a.getDrawable(R.styleable.myprofileitemstyle_profile_image));
		// Width and height both come from profile_image_size, which defaults to 40 pixels, so the
		// image is square.
		android.widget.LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(a.getDimensionPixelSize(R.styleable.myprofileitemstyle_profile_image_size, 40), 
				a.getDimensionPixelSize(R.styleable.myprofileitemstyle_profile_image_size, 40));
		profile_image.setLayoutParams(lp);
		profile_text.setText(a.getString(R.styleable.myprofileitemstyle_profile_text));
		// The default is 15 sp converted to pixels, to match the COMPLEX_UNIT_PX unit.
		profile_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.myprofileitemstyle_profile_text_size,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics())));
		prompt_text.setVisibility(a.getBoolean(R.styleable.myprofileitemstyle_prompt_text_visible,false)?VISIBLE:GONE);
		message_image.setVisibility(a.getBoolean(R.styleable.myprofileitemstyle_message_image_visible,false)?VISIBLE:GONE);
		message_image.setBackground(a.getDrawable(R.styleable.myprofileitemstyle_message_image));
		// The minimum height defaults to 100 pixels, not dp.
		itemView.setMinimumHeight(a.getDimensionPixelSize(R.styleable.myprofileitemstyle_item_height, 100));
		setOrientation(LinearLayout.VERTICAL);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the divider gets full width and a height of
		// exactly 1 pixel.
		addView(itemView,-1,-2);
		addView(itemLine,-1, 1);
		a.recycle();
		
	}

	public void setOnClickGoin(final ClickGoinListener listener) {
		// The listener sits on the inflated item and not on the divider, so taps on the line are
		// not reported.
		itemView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onClickGoin(MyprofileItem.this);
			}
		});
	}
	public void setImageSource(String imageUrl) {
		profile_image.setImageUrl(imageUrl);

	}

	public void setItemText(String text) {
		profile_text.setText(text);

	}

}
