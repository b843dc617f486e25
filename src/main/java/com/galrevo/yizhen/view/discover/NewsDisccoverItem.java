/*
 * One news card for the discover list, built from code: it inflates its layout, fills three text
 * fields and loads an image from a URL.
 */
package com.galrevo.yizhen.view.discover;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.bumptech.glide.Glide;

public class NewsDisccoverItem extends FrameLayout {
	ImageView img;
	TextView title,
	subtitle,
	authorname;
	
	public NewsDisccoverItem(Context context) {
		super(context);
	}
	/**
	 * Always uses the application context from ImApp, not a caller's context. Glide fetches the
	 * image asynchronously, so img stays empty until loading finishes.
	 */
	public NewsDisccoverItem(String titlestr, String subtitlestr,String authornamestr,String url) {
		this(ImApp.getContext());
		View v = View.inflate(ImApp.getContext(), R.layout.item_news_collect_discover, this);
		img = ButterKnife.findById(v, R.id.img);
		title = ButterKnife.findById(v, R.id.title);
		subtitle = ButterKnife.findById(v, R.id.subtitle);
		authorname = ButterKnife.findById(v, R.id.authorname);
		title.setText(titlestr);
		subtitle.setText(subtitlestr);
		authorname.setText(authornamestr);
		Glide.with(ImApp.getContext()).load(url).into(img);
	}
}
