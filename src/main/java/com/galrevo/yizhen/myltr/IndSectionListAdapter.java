/*
 * Shows a sectioned list in which rows with typeid 1 are indicator items and all other rows are
 * section headers, each using its own layout. Item text comes from showname when set, otherwise
 * from the wrapped TopIndEntity's name or a plain String. Header text comes from a String object,
 * falling back to showname when that string is missing or empty.
 */
package com.galrevo.yizhen.myltr;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.TopIndEntity;
import com.galrevo.yizhen.util.SectionListAdapter;

import java.util.List;

public class IndSectionListAdapter extends SectionListAdapter {

	public IndSectionListAdapter(Activity activity,
			List<SectionListItem> items) {
		super(activity, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The row's typeid picks both the layout to inflate and the view id to fill.
		SectionListItem it = items.get(position);

		// typeid 1 is a regular item, anything else is a section header
		if (convertView == null) {
			// A new view is inflated only when none is passed in, so a passed-in view is filled as
			// it is.
			if(it.typeid == 1) {
				convertView = activity.getLayoutInflater()
						.inflate(R.layout.ind_indsectionlist_item, parent, false);
			}
			else {
				convertView = activity.getLayoutInflater()
						.inflate(R.layout.ind_indsectionlist_header, parent, false);
			}
		}
		
		if (it.typeid == 1) {
			TextView textview = (TextView) convertView
					.findViewById(R.id.ind_item_name);
			// An explicit showname wins over the object. An object that is neither TopIndEntity
			// nor String leaves the text unchanged.
			if (it.showname != null) {
				textview.setText(it.showname);
			} else if (it.obj.getClass() == TopIndEntity.class) {
				TopIndEntity inde = (TopIndEntity) it.obj;
				textview.setText(inde.getName());
			} else if (it.obj.getClass() == String.class) {
				textview.setText((String) it.obj);
			}
		}
		else {
			String indheader = null;
			if (it.obj != null && it.obj instanceof String) {
				indheader = (String) it.obj;
			}
			// For example, obj "" with showname "Blood" gives the header "Blood".
			if (indheader == null || indheader.equals(""))
				indheader = it.showname;
			TextView textview = (TextView) convertView
					.findViewById(R.id.ind_section_name);
			textview.setText(indheader);
		}
		return convertView;

	}
}
