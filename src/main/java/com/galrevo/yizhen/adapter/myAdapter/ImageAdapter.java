/*
 * Grid adapter that shows each URL in a square cell of 80dp. The image is loaded with Glide and
 * center-cropped, with loading and failure images.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.tools.CommonUtil;

import java.util.ArrayList;

/**
 * 话题里的图片九宫格：每格 80dp 的正方形，按地址加载网络图片。
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> urls;
	private int size;

	public ImageAdapter(Context context, ArrayList<String> urls) {
		this.mContext = context;
		// A null list becomes empty so getCount never throws.
		this.urls = urls == null ? new ArrayList<String>() : urls;
		// The cell size is converted to pixels once and reused for every cell.
		this.size = CommonUtil.dip2px(context, 80);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_image_grid, null);
			// The row is inflated without a parent, so it has no layout params.
			// AbsListView.LayoutParams are set here to make every cell the same square.
			convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// centerCrop fills the square by trimming the longer side of the image.
		Glide.with(mContext).load(urls.get(position))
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
