package com.galrevo.yizhen.util;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of grid adapters over a list of GridListItem; subclasses draw the cells in getView.
 */
public abstract class GridListAdapter extends BaseAdapter {

	protected Activity activity;
	protected List<GridListItem> items;

	public GridListAdapter(Activity activity, List<GridListItem> items) {
		this.activity = activity;
		this.items = items;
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
		return items.get(position).id;
	}

	/**
	 * One cell: the id it stands for, the text shown, the entity it was built from and whether it is
	 * selected (1) or not (0).
	 */
	public static class GridListItem {
		public int id;
		public String showname;
		public Object extra;
		public int isSelected;
	}
}
