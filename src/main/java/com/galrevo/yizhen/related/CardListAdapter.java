/*
 * Supplies list rows from an array of case entities in two layouts: entries with a negative id
 * become a prompt row whose two image buttons report to the shared click listener, and the rest
 * become case cards. A card shows an indicator drawable picked from a five by five grid by the
 * case's state coordinates, up to four labels, the diagnoses and the medicines. The negative-id
 * rule also drives isEnabled and getItemViewType, so recycled views are matched to their own
 * layout.
 */
package com.galrevo.yizhen.related;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.CaseEntity;
import com.galrevo.yizhen.util.StringUtil;

public class CardListAdapter extends BaseAdapter {
	protected Activity activity;
	protected View.OnClickListener listener;
	protected CaseEntity[] items;
	/**
	 * Row index is 4 minus twice the first coordinate and column index is 4 minus twice the
	 * second, so a coordinate of 0 maps to index 4 and a coordinate of 2 maps to index 0.
	 */
	private static final int[][] INDICATOR = { 
		{ R.drawable.red, R.drawable.red_orange, R.drawable.red_yellow, R.drawable.red_blue, R.drawable.red_indigo },
		{ R.drawable.orange_red, R.drawable.orange, R.drawable.orange_yellow, R.drawable.orange_blue, R.drawable.orange_indigo },
		{ R.drawable.yellow_red, R.drawable.yellow_orange, R.drawable.yellow, R.drawable.yellow_blue, R.drawable.yellow_indigo },
		{ R.drawable.blue_red, R.drawable.blue_orange, R.drawable.blue_yellow, R.drawable.blue, R.drawable.blue_indigo },
		{ R.drawable.indigo_red, R.drawable.indigo_orange, R.drawable.indigo_yellow, R.drawable.indigo_blue, R.drawable.indigo },
	};

	public CardListAdapter(Activity activity, CaseEntity[] cases, View.OnClickListener listener) {
		this.activity = activity;
		this.items = cases;
		this.listener = listener;
	}

	public void setNewData(CaseEntity[] neworid) {
		this.items = neworid;
		this.notifyDataSetChanged();
	}

	/**
	 * Drops the first and last characters of the state string, splits on the comma, scales both
	 * values by 2 and truncates them. For "(1.5,0.5)" that gives 3 and 1, so the result is
	 * INDICATOR[1][3]. A parse failure, a missing value or an index outside 0..4 returns -1.
	 */
	private int getImageRes(String sas) {
		int ret = -1;
		try {
			String[] ar = sas.substring(1, sas.length() - 1).split(",");
			double x = Double.parseDouble(ar[0]);
			double y = Double.parseDouble(ar[1]);
			int xint = (int) (x * 2.d);
			int yint = (int) (y * 2.d);
			ret = INDICATOR[4-xint][4-yint];
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Uses the same parsing and scaling as getImageRes and returns the first scaled value minus
	 * the second, so "(1.5,0.5)" gives 2. Any failure returns 0.
	 */
	private int getState(String sas) {
		int ret = 0;
		try {
			String[] ar = sas.substring(1, sas.length() - 1).split(",");
			double x = Double.parseDouble(ar[0]);
			double y = Double.parseDouble(ar[1]);
			int xint = (int) (x * 2.d);
			int yint = (int) (y * 2.d);
			ret = xint - yint;
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		final CaseEntity c = items[position];
		if (c.id < 0) {
			// Listeners are set only when the row is inflated, because recycled prompt rows
			// already carry them.
			if (item == null) {
				item = activity.getLayoutInflater().inflate(R.layout.rel_listview_sug_item, parent, false);
				ImageView img1 = (ImageView) item.findViewById(R.id.scan);
				img1.setOnClickListener(listener);
				ImageView img2 = (ImageView) item.findViewById(R.id.edit_medhis);
				img2.setOnClickListener(listener);
			}
			TextView view = (TextView) item.findViewById(R.id.current_scanning_txt);
			view.setText(c.title);

		} else {
			if (item == null) {
				item = activity.getLayoutInflater().inflate(R.layout.rel_listview_item, parent, false);
			}
			item.setTag(c.id);
			int imgres = getImageRes(c.state);
			int state = getState(c.state);
			((ImageView)item.findViewById(R.id.state_image)).setImageResource(imgres);
			((TextView)item.findViewById(R.id.source)).setText(c.source);
			((TextView)item.findViewById(R.id.title)).setText(c.title);

			LinearLayout ll = (LinearLayout)item.findViewById(R.id.label_list);
			// A recycled card still holds the previous case's labels, so those are removed first.
			ll.removeAllViews();
			for (int i=0; i< Math.min(4, c.label.length); i++) {
				View tv = activity.getLayoutInflater().inflate(R.layout.relmain_listview_labelitem, null, false);
				((TextView) tv.findViewById(R.id.label_txt)).setText(c.label[i]);
				ll.addView(tv);
			}
			String dislist = "首诊：" + StringUtil.join(c.diease, "、");
			((TextView)item.findViewById(R.id.dis_list)).setText(dislist);
			String medlist = "";
			if (c.medicine != null) {
				for (String med : c.medicine) {
					medlist = medlist + med + "  ";
				}
			}
			// A null or empty medicine array replaces the list with the fixed no-medication text.
			if (c.medicine == null || c.medicine.length <= 0) medlist = "没有用药";
			((TextView)item.findViewById(R.id.med_list)).setText(medlist);
		}
		return item;
	}


	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int pos) {
		return items[pos];
	}

	@Override
	public long getItemId(int pos) {
		return items[pos].id;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int pos) {
		// Prompt rows are not selectable, which is why areAllItemsEnabled returns false.
		return items[pos].id >= 0;
	}

	@Override
	public int getItemViewType(int pos) {
		return isEnabled(pos) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEmpty() {
		return items.length == 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
	}

}
