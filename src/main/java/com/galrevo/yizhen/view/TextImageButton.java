/*
 * ImageButton that draws a centred text label over its normal image. The text and colour come from
 * a constructor, from attributes or from setters, and each setter invalidates the view so onDraw
 * repaints.
 */
package com.galrevo.yizhen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.galrevo.yizhen.R;

/**
 *带文字的btn
 */
public class TextImageButton extends ImageButton {
	String text;
	int color;
	
	public TextImageButton(Context context) {
		super(context);
	}

	public TextImageButton(Context context, String text, int color) {
		super(context);
		this.text = text;
		this.color = color;

	}

	public TextImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.txtimgbtn_style);
		text = a.getString(R.styleable.txtimgbtn_style_text);
		color = a.getColor(R.styleable.txtimgbtn_style_textColor, context.getResources().getColor(R.color.grey_text));
		a.recycle();

	}

	public void setText(String txt) {
		this.text = txt;
		this.invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text != null) {
			Paint p = new Paint();
			// Size 20 is in pixels and is not scaled by density.
			p.setTextSize(20);
			p.setTextAlign(Paint.Align.CENTER);
			p.setColor(color);
			// Subtracting half of descent plus ascent (ascent is negative) centres the glyphs
			// vertically: with ascent -15 and descent 5, the baseline sits 5 px below the centre.
			canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (p.descent() + p.ascent()) / 2f, p);
		}

	}

}
