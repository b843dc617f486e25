package com.galrevo.yizhen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoji panel: ImApp.NUM faces taken in order from ImApp's face map (page i
 * holds faces i*NUM .. i*NUM+NUM-1), then the delete key at position NUM.
 */
public class FaceAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> faces = new ArrayList<Integer>();

	public FaceAdapter(Context context, int page) {
		this.context = context;
		List<Integer> all = new ArrayList<Integer>(ImApp.getInstance()
				.getFaceMap().values());
		int start = page * ImApp.NUM;
		int end = Math.min(start + ImApp.NUM, all.size());
		for (int i = start; i < end; i++) {
			faces.add(all.get(i));
		}
	}

	@Override
	public int getCount() {
		return ImApp.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < faces.size() ? faces.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Cells past the last face of a short page are blank.
		return position == ImApp.NUM || position < faces.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView face;
		if (convertView == null) {
			face = new ImageView(context);
			int size = (int) (context.getResources().getDisplayMetrics().density * 30);
			face.setLayoutParams(new AbsListView.LayoutParams(size, size));
			face.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			face = (ImageView) convertView;
		}
		if (position == ImApp.NUM) {
			face.setImageResource(R.drawable.ic_delete);
		} else if (position < faces.size()) {
			face.setImageResource(faces.get(position));
		} else {
			face.setImageDrawable(null);
		}
		return face;
	}
}
