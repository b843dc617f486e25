/*
 * One similar-person row: it inflates the add-friends row layout, looks up every view and passes
 * them, with the person and the activity, to DiscoverUtil.similarDiscoverView, which gets the job
 * of filling them in. Only the two-argument constructor produces a usable row.
 */
package com.galrevo.yizhen.view.discover;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.SimilarJidInfo;
import com.galrevo.yizhen.util.DiscoverUtil;
import com.loopj.android.image.SmartCircleImageView;

public class SimilarDiscoverItem extends FrameLayout {
	SmartCircleImageView head;
	TextView name,
	age,
	city,
	sex,
	conf,
	desc;
	Button addfriendbtn;
	TextView similarity;
	View divideline;
	/**
	 * Only calls super and leaves every view field null, so no content is inflated or shown.
	 */
	public SimilarDiscoverItem(Context context) {
		super(context);
	}
	public SimilarDiscoverItem(SimilarJidInfo person,FragmentActivity activity) {
		this(ImApp.getContext());
		View v = View.inflate(ImApp.getContext(), R.layout.item_addfriends, this);
		head = ButterKnife.findById(v, R.id.friends_listview_image);
		name = ButterKnife.findById(v, R.id.friends_listview_name);
		age = ButterKnife.findById(v, R.id.friends_listview_age);
		city = ButterKnife.findById(v, R.id.friends_listview_city);
		sex = ButterKnife.findById(v, R.id.friends_listview_sex);
		conf = ButterKnife.findById(v, R.id.friends_listview_confidence);
		desc = ButterKnife.findById(v, R.id.friends_listview_description);
		addfriendbtn = ButterKnife.findById(v, R.id.friends_listview_addbutton);
		similarity = ButterKnife.findById(v, R.id.friends_listview_similarity);
		
		divideline = ButterKnife.findById(v, R.id.divideline);
		// The divider is forced visible here, so every row built by this constructor shows it
		// whatever visibility the layout file gives it.
		divideline.setVisibility(View.VISIBLE);
		
		DiscoverUtil.similarDiscoverView(activity, head, name, age, city, sex, conf, desc, similarity, addfriendbtn,  person);
	}
}
