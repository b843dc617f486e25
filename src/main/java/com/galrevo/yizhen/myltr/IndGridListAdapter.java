/*
 * Renders each GridListItem as a ToggleButton whose checked state mirrors its isSelected value.
 * Inside MedListEditActivity a toggle writes back to that activity's static griditemsall and
 * griditems lists and sets its modified flag. The handler indexes griditemsall by adapter
 * position, so the adapter's items must follow griditemsall's order whenever toggling is possible.
 */
package com.galrevo.yizhen.myltr;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.util.GridListAdapter;

import java.util.List;

public class IndGridListAdapter extends GridListAdapter {

	private Resources r;
	private float px;

	public IndGridListAdapter(Activity activity, List<GridListItem> arrs) {
		super(activity, arrs);
		r = activity.getResources();
		// 40 dp converted to pixels for the minimum cell height, e.g. 80 px at a density of 2.
		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, r.getDisplayMetrics());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold = null;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = new ToggleButton(activity);
			hold.view = (ToggleButton) convertView;
			hold.view.setMinHeight((int) px);
			hold.view.setGravity(Gravity.CENTER);
			hold.view.setBackgroundResource(R.drawable.btn_custom_bg_selector);
			// Only MedListEditActivity toggles the cells; elsewhere (TopIndActivity) a tap is the grid's item click.
			hold.view.setClickable(activity instanceof MedListEditActivity);
			// Not focusable, so a focusable child does not keep the grid from receiving item
			// clicks.
			hold.view.setFocusable(false);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		// The old listener is detached first, so setting a recycled button's state below does not
		// write into the static lists.
		hold.view.setOnCheckedChangeListener(null);
		// Only an isSelected of 1 counts as checked; any other value shows the button unchecked.
		hold.view.setChecked(items.get(position).isSelected == 1);
		if (hold.view.isChecked()) {
			hold.view.setText(items.get(position).showname);
			hold.view.setTextColor(Color.WHITE);
		} else {
			hold.view.setText(items.get(position).showname);
			hold.view.setTextColor(Color.BLACK);
		}
		final ViewHold finalHold = hold;
		hold.view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
			{
				if (isChecked) {
					// The on and off labels are set to the item name, so toggling keeps showing
					// the name rather than ToggleButton's default on/off text.
					finalHold.view.setTextOn(items.get(position).showname);
					finalHold.view.setTextColor(Color.WHITE);
				} else {
					finalHold.view.setTextOff(items.get(position).showname);
					finalHold.view.setTextColor(Color.BLACK);
				}
				MedListEditActivity.griditemsall.get(position).isSelected = isChecked ? 1 : 0;
				// Unchecking removes the first griditems entry with the same id; checking appends
				// without looking for an existing entry.
				if (MedListEditActivity.griditemsall.get(position).isSelected != 1) {
					for (int i = 0; i < MedListEditActivity.griditems.size(); i++) {
						if (MedListEditActivity.griditems.get(i).id == MedListEditActivity.griditemsall.get(position).id) {
							MedListEditActivity.griditems.remove(i);
							break;
						}
					}
				} else {
					MedListEditActivity.griditems.add(MedListEditActivity.griditemsall.get(position));
				}
				MedListEditActivity.modified = true;
			}
		});
		return convertView;
	}

	class ViewHold {
		ToggleButton view;
	}

}
