/*
 * Shows an optional title above a two-column FixHeightGridList backed by IndGridListAdapter. The
 * adapter is built in onActivityCreated because it needs the hosting activity. notifyDataChanged
 * rebuilds it over the same list reference, so callers change that list and then call it; this
 * works only after onCreateView has set grid.
 */
package com.galrevo.yizhen.myltr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.util.FixHeightGridList;
import com.galrevo.yizhen.util.GridListAdapter;

import java.util.List;

public class IndGridListFragment extends Fragment {

	private String title;
	private List<GridListAdapter.GridListItem> list;
	private FixHeightGridList grid;
	private IndGridListAdapter adapter;
	private AdapterView.OnItemClickListener listener;
	private boolean expandable;

	public static IndGridListFragment newInstance(String title, List<GridListAdapter.GridListItem> lsit, AdapterView.OnItemClickListener listener) {
		// Same as the four-argument form with expandable set to false.
		return newInstance(title, lsit, listener, false);
	}

	/**
	 * Values are kept in fields rather than fragment arguments, so only an instance made here
	 * carries them. The instance is retained, so it keeps them when its activity is recreated for
	 * a configuration change.
	 */
	public static IndGridListFragment newInstance(String title, List<GridListAdapter.GridListItem> lsit, AdapterView.OnItemClickListener listener,
			boolean expandable) {
		IndGridListFragment fragment = new IndGridListFragment();
		fragment.title = title;
		fragment.list = lsit;
		fragment.listener = listener;
		fragment.expandable = expandable;
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ind_gridview, container, false);
		TextView titleview = (TextView) rootView.findViewById(R.id.gridview_title);
		// A null or empty title hides the title view entirely instead of leaving a blank row.
		if (title != null && !title.equals("")) {
			titleview.setText(title);
		} else {
			titleview.setVisibility(View.GONE);
		}
		grid = (FixHeightGridList) rootView.findViewById(R.id.gridview_grid);
		grid.setNumColumns(2);
		grid.setExpandable(expandable);
		// With a null listener the grid gets no item click handler at all.
		if (listener != null) {
			grid.setOnItemClickListener(listener);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Passing the activity matters, because the adapter makes cells toggleable only for
		// MedListEditActivity.
		adapter = new IndGridListAdapter(getActivity(), list);
		grid.setAdapter(adapter);
	}

	public void notifyDataChanged() {
		// A fresh adapter is set instead of notifying the old one, so the grid redraws every cell
		// from the list's current contents.
		adapter = new IndGridListAdapter(getActivity(), list);
		grid.setAdapter(adapter);
	}

}
