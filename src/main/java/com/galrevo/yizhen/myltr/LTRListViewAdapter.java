/*
 * Feeds a ListView whose rows are each a list of SectionListItem. A row whose first element has
 * typeid 0 is a header that cannot be clicked and shows that element's showname. Any other row
 * holds a GridView driven by the inner ImageAdapter, which reads the row data and the ListView
 * through the enclosing instance, using its row index. Each grid cell loads a picture and, when
 * tapped, re-reads its item from the ListView. It then opens a detail screen for a success record
 * or a fail record, chosen by the isSuccess flag given at construction.
 */
package com.galrevo.yizhen.myltr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.LTRFailItem;
import com.galrevo.yizhen.client.entity.LTRSuccessItem;
import com.galrevo.yizhen.util.SectionListAdapter.SectionListItem;
import com.loopj.android.image.SmartImageView;

import java.util.List;

class LTRListViewAdapter implements ListAdapter {
	/**
	 * The outer list holds the rows and each inner list holds one row's cells. The first element
	 * of a row decides its type and id, and its text for headers, so every row must be non-empty
	 * because several methods call get(0).
	 */
	List<List<SectionListItem>> items;
	Activity activity;
	/**
	 * Decides for the whole adapter whether cell objects are LTRSuccessItem or LTRFailItem; it is
	 * unboxed in ImageAdapter, so it must not be null.
	 */
	Boolean isSuccess;
	/**
	 * Set to the row being bound on each getView call; only the header branch reads it.
	 */
	List<SectionListItem> sectionList;
	/**
	 * Grid click handlers use it to fetch the current row at the moment of the click.
	 */
	ListView listview;

	public LTRListViewAdapter(Activity activity,
			List<List<SectionListItem>> arrs, ListView listview,
			Boolean isSuccess) {
		this.activity = activity;
		this.items = arrs;
		this.isSuccess = isSuccess;
		this.listview = listview;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {

		// Header rows (typeid 0) are disabled so they cannot be selected or clicked;
		// areAllItemsEnabled returning false tells the ListView to ask this method per row.
		return this.items.get(position).get(0).typeid != 0;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Listview所在行id
		return this.items.get(position).get(0).id;
	}

	@Override
	public int getItemViewType(int position) {
		// The typeid doubles as the recycling bucket, so it must lie in 0 to 2 to match
		// getViewTypeCount; header rows fall in bucket 0 and only ever reuse header views.
		return this.items.get(position).get(0).typeid;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// ImageAdapter looks up its own row by position, so each grid keeps its own items.
		sectionList = items.get(position);

		// ListView passes back only views recycled from the same view type, so an existing
		// convertView already has the layout this row needs.
		if (convertView == null) {
			if (getItemViewType(position) == 0) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.ltr_listview_header, parent, false);
			} else {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.ltr_listview_item2, parent, false);
			}
		}

		if (getItemViewType(position) == 0) { // header row
			TextView textview = (TextView) convertView
					.findViewById(R.id.ltr_listview_header);
			textview.setText(sectionList.get(0).showname);
		} else {
			// A fresh ImageAdapter is made on every bind, so a recycled grid is pointed at this
			// row's cells rather than the ones it showed before.
			ImageAdapter mAdapter = new ImageAdapter(activity, position);
			GridView gview = (GridView) convertView.findViewById(R.id.gview);
			gview.setAdapter(mAdapter);
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return items.size() == 0;
	}

	/**
	 * No observers are kept, so registering is ignored and the ListView receives no data-change
	 * notices from this adapter.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	/**
	 * Grid adapter for one ListView row: vertPosition is the outer row index, and grid cells map
	 * one-to-one onto that row's SectionListItems, including its first element.
	 */
	private class ImageAdapter extends BaseAdapter {
		private final Context mContext;

		int vertPosition;

		// 构造方法,声明Context
		public ImageAdapter(Context context, int vertPosition) {
			this.mContext = context;
			this.vertPosition = vertPosition;
		}

		@Override
		public int getCount() {
			return items.get(vertPosition).size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(vertPosition).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup container) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.item_ltr_gridview, container, false);
			}
			final SmartImageView siv = (SmartImageView) convertView
					.findViewById(R.id.ltr_listview_item_thumb);
			final int pt = position;

			if (isSuccess) {
				siv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// At click time the row is fetched again through the ListView at
						// vertPosition, and the cell at pt is taken from it; its obj must be an
						// LTRSuccessItem.
						List<SectionListItem> sitem = (List<SectionListItem>) listview
								.getItemAtPosition(vertPosition);
						SectionListItem item = sitem.get(pt);

						LTRSuccessItem ltr = (LTRSuccessItem) item.obj;

						Intent intent = new Intent(mContext,
								LTRPicDetailActivity.class);

						// The record travels as a JSON string together with its create time and
						// the Success tag. The result comes back to the outer activity's
						// onActivityResult under code 177, and the cast holds because the adapter
						// was built with that activity.
						intent.putExtra("json",
								MyJSONParser.parseObjectToJSONClass(ltr)
										.toString());
						intent.putExtra("time", ltr.createtime);
						intent.putExtra("from", "Success");
						((Activity) mContext).startActivityForResult(intent,
								177);
					}
				});
			} else {
				siv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<SectionListItem> sitem = (List<SectionListItem>) listview
								.getItemAtPosition(vertPosition);
						SectionListItem item = sitem.get(pt);

						// Fail records open the unrecognized-detail screen under code 178 with
						// only the JSON extra; that screen returns RESULT_OK after a successful
						// delete.
						LTRFailItem ltr = (LTRFailItem) item.obj;
						Intent intent = new Intent(mContext,
								LTRNoRecongDetailActivity.class);
						intent.putExtra("json",
								MyJSONParser.parseObjectToJSONClass(ltr)
										.toString());
						((Activity) mContext).startActivityForResult(intent,
								178);
					}
				});
			}

			// The thumbnail name is preferred when it is neither null nor empty, and the full
			// picture is used otherwise if it is non-null. With neither, no image request is made
			// for this cell.
			String imgURL = null;
			if (isSuccess) {
				LTRSuccessItem obj = (LTRSuccessItem) items.get(vertPosition).get(position).obj;
				if (obj.picthumb != null && !"".equals(obj.picthumb)) {
					imgURL = APIManager.getThumbURL(obj.picthumb);
				} else if (obj.pic != null) {
					imgURL = APIManager.getLTRURL(obj.pic);
				}
				if (imgURL != null)
					siv.setImageUrl(imgURL, 96, 96,
							R.drawable.thumbnails_failure,
							R.drawable.thumbnails_load);
			} else {
				// Fail records use the same URL choice as success records above.
				LTRFailItem obj = (LTRFailItem) items.get(vertPosition).get(position).obj;
				if (obj.picthumb != null && !"".equals(obj.picthumb)) {
					imgURL = APIManager.getThumbURL(obj.picthumb);
				} else if (obj.pic != null) {
					imgURL = APIManager.getLTRURL(obj.pic);
				}
				if (imgURL != null)
					siv.setImageUrl(imgURL, 96, 96,
							R.drawable.thumbnails_failure,
							R.drawable.thumbnails_load);
			}

			return convertView;

		}

	}

}
