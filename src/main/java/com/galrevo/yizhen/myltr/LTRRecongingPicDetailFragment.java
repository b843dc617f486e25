/*
 * Renders one pager page for an entry still being recognized. It shows the entry's first picture,
 * loaded from a URL built by APIManager, and a caption with the total count and this page's
 * position. newInstance stores the entry, position and total in the arguments bundle. onCreate
 * reads them back from there, so every instance needs those arguments set.
 */
package com.galrevo.yizhen.myltr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.entity.LTRItem;
import com.galrevo.yizhen.util.TouchableImageView;

public class LTRRecongingPicDetailFragment extends Fragment {

	/**
	 * Restored through getSerializable, so LTRItem has to be Serializable for the bundle round
	 * trip.
	 */
	private LTRItem entity;
	private int index;
	private int total;

	/**
	 * Kept public and empty because the framework uses it when recreating the fragment; state
	 * comes from the arguments instead.
	 */
	public LTRRecongingPicDetailFragment() {

	}

	/**
	 * Values go into fields and into the arguments bundle, from which a fragment the system
	 * recreates gets them back in onCreate.
	 */
	public static LTRRecongingPicDetailFragment newInstance(LTRItem res,
			int position, int length) {
		LTRRecongingPicDetailFragment fragment = new LTRRecongingPicDetailFragment();
		fragment.entity = res;
		fragment.index = position;
		fragment.total = length;
		Bundle args = new Bundle();
		args.putSerializable("entity", res);
		args.putInt("index", position);
		args.putInt("total", length);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		entity = (LTRItem) getArguments().getSerializable("entity");
		index = getArguments().getInt("index");
		total = getArguments().getInt("total");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_ltrrecongingpic_detail, container, false);
		TouchableImageView image = (TouchableImageView) rootView
				.findViewById(R.id.ltr_image);
		// Only pics[0] is displayed, so each entry needs at least one picture.
		image.setImageUrl(APIManager.getLTRURL(entity.pics[0]));
		TextView tip = (TextView) rootView.findViewById(R.id.ltr_recongingpic_state);
		// index is 0-based, so the first of 3 pages reads "3张化验单正在识别中 (1)".
		tip.setText(total+"张化验单正在识别中 ("+(index+1)+")");
		return rootView;
	}
}
