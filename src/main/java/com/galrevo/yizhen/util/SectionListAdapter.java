package com.galrevo.yizhen.util;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of list adapters whose rows are either section headers or items. An item with typeid 1 is
 * a regular entry and typeid 0 a header; subclasses draw the rows in getView.
 */
public abstract class SectionListAdapter extends BaseAdapter {

	protected Activity activity;
	protected List<SectionListItem> items;

	public SectionListAdapter(Activity activity, List<SectionListItem> items) {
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
	 * Headers and entries are two view types, so a recycled row always has the layout of its kind.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).typeid == 1 ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Section headers can not be tapped.
	 */
	@Override
	public boolean isEnabled(int position) {
		return items.get(position).typeid != 0;
	}

	/**
	 * One row: id of the entity (-1 for a header), typeid (0 header, 1 entry), the text to show and
	 * the entity or header key it stands for.
	 */
	public static class SectionListItem {
		public long id;
		public int typeid;
		public String showname;
		public Object obj;

		public SectionListItem(long id, int typeid, String showname, Object obj) {
			this.id = id;
			this.typeid = typeid;
			this.showname = showname;
			this.obj = obj;
		}

		@Override
		public String toString() {
			return "SectionListItem[id=" + id + ", typeid=" + typeid + ", showname=" + showname + "]";
		}
	}
}
