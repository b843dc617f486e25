/*
 * Feeds a GridView one cell per PicsInfoBean and loads each picture through Glide, from the
 * thumbnail directory when picthumb is set and from the original directory otherwise. The list is
 * fixed when the adapter is built. Each getView call sizes the cell, which may be recycled, and
 * starts its image load.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.model.PicsInfoBean;
import com.galrevo.yizhen.tools.MyConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 化验单图片的网格：显示每张图片的缩略图（没有缩略图时用原图）。
 * 格子高为 itemWidth，不超过所在网格的列宽，成为正方形。
 */
public class ImageRepAdapter extends BaseAdapter {

	private Context mContext;
	private List<PicsInfoBean> list;
	private double itemWidth;

	public ImageRepAdapter(Context context, List<PicsInfoBean> list, double itemWidth) {
		this.mContext = context;
		// A null list becomes an empty one, so getCount returns 0 and the grid shows no cells
		// instead of failing.
		this.list = list == null ? new ArrayList<PicsInfoBean>() : list;
		this.itemWidth = itemWidth;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The ViewHolder stored as the tag lets recycled cells skip findViewById.
			convertView = View.inflate(mContext, R.layout.item_image_rep, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Height starts as itemWidth truncated to an int, and drops to the grid's real column
		// width when that is known and smaller. For example, itemWidth 360.0 with a column width
		// of 340 gives 340. A column width of 0, as before layout, keeps 360.
		int height = (int) itemWidth;
		if (parent instanceof GridView) {
			int columnWidth = ((GridView) parent).getColumnWidth();
			if (columnWidth > 0 && columnWidth < height) {
				height = columnWidth;
			}
		}
		// Layout params are set on every call, so a recycled cell also gets the height worked out
		// for this grid.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));

		PicsInfoBean bean = list.get(position);
		String url;
		if (!TextUtils.isEmpty(bean.picthumb)) {
			url = MyConstants.YIZHEN_IMAGE_THUMB + bean.picthumb;
		} else {
			url = MyConstants.YIZHEN_IMAGE_ORIGIN + bean.pic;
		}
		// Glide shows the loading drawable until the request ends and the failure drawable if it
		// fails; centerCrop fills the whole cell.
		Glide.with(mContext).load(url)
				.centerCrop()
				.placeholder(R.drawable.thumbnails_load)
				.error(R.drawable.thumbnails_failure)
				.into(holder.iv_image);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_image;
	}
}
