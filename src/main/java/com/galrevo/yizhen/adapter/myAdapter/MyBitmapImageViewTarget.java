/*
 * Glide target that wraps each loaded bitmap in a RoundedBitmapDrawable before setting it on the
 * ImageView; callers pass it to into() in place of the bare view.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide 的图片目标：把加载好的图片画成圆角再显示。
 */
public class MyBitmapImageViewTarget extends BitmapImageViewTarget {

	public MyBitmapImageViewTarget(ImageView view) {
		super(view);
	}

	@Override
	protected void setResource(Bitmap resource) {
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getView().getResources(), resource);
		// The corner radius is a tenth of the shorter side, so a 400×300 bitmap gets 30-pixel
		// corners.
		drawable.setCornerRadius(Math.min(resource.getWidth(), resource.getHeight()) / 10f);
		getView().setImageDrawable(drawable);
	}
}
