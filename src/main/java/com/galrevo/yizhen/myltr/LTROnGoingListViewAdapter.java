/*
 * Binds a flat list of in-progress SectionListItems, each holding an LTRProgressItem, to grid
 * cells that show its picture through Glide. A tap opens the picture detail screen with the record
 * as JSON and the OnGoing tag, under request code 177 on the hosting activity. Cell views are
 * reused through a ViewHold tag, so every bind resets both the click listener and the image.
 */
package com.galrevo.yizhen.myltr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.LTRProgressItem;
import com.galrevo.yizhen.util.SectionListAdapter.SectionListItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class LTROnGoingListViewAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the given list, which is held by reference rather than
	 * copied; a null list gives a count of zero.
	 */
	private List<SectionListItem> onProgressLTRs = new ArrayList<SectionListItem>();
	/**
	 * Must be an Activity, because getView and the click handler cast it to inflate layouts and to
	 * start activities for a result.
	 */
	private Context mContext;

	public LTROnGoingListViewAdapter(Context context,
			List<SectionListItem> sectionListItems) {
		mContext = context;

		onProgressLTRs = sectionListItems;
	}

	@Override
	public int getCount() {
		return onProgressLTRs != null ? onProgressLTRs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return onProgressLTRs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list changes.
		return position;
	}

	/**
	 * Keeps the thumbnail view in the cell's tag, so findViewById runs once per inflated cell.
	 */
	class ViewHold {
		ImageView siv;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHold viewHold;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.item_ltr_gridview, parent, false);

			viewHold.siv = (ImageView) convertView
					.findViewById(R.id.ltr_listview_item_thumb);

			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		// Final copy of position for the click listener, which looks the item up again when
		// tapped.
		final int pt = position;

		// 识别中图片详细信息
		viewHold.siv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SectionListItem item = onProgressLTRs.get(pt);

				LTRProgressItem ltr = (LTRProgressItem) item.obj;
				Intent intent = new Intent(mContext,
						LTRPicDetailActivity.class);
				intent.putExtra("json",
						MyJSONParser.parseObjectToJSONClass(ltr).toString());
				intent.putExtra("from", "OnGoing");
				((Activity) mContext).startActivityForResult(intent, 177);
			}
		});
		String imgURL = null;

		LTRProgressItem obj = (LTRProgressItem) onProgressLTRs.get(position).obj;
		// Prefer the thumbnail and fall back to the full picture. With neither, the cell is
		// cleared.
		if (obj.picthumb != null && !"".equals(obj.picthumb)) {
			imgURL = APIManager.getThumbURL(obj.picthumb);
		} else if (obj.pic != null) {
			imgURL = APIManager.getLTRURL(obj.pic);
		}

		if (imgURL != null)
			Glide.with(mContext).load(imgURL).centerCrop()
					.placeholder(R.drawable.yulantu_3).crossFade()
					.into(viewHold.siv);
		else {
			// Clearing cancels any pending load for this reused view, so an earlier request cannot
			// later fill a cell that has no picture.
			Glide.clear(viewHold.siv);
			viewHold.siv.setImageDrawable(null);
		}

		return convertView;

	}
}
