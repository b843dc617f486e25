package com.galrevo.yizhen.myltr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.util.SectionListAdapter;

import java.util.List;

/**
 * List of indicators grouped under category headers, over a list held by reference. Changes made
 * to that list show after notifyDataChanged.
 */
public class IndSectionListFragment extends Fragment {

	private List<SectionListAdapter.SectionListItem> list;
	private ListView listView;
	private IndSectionListAdapter adapter;
	private AdapterView.OnItemClickListener listener;

	/**
	 * Values are kept in fields rather than fragment arguments, so only an instance made here
	 * carries them.
	 */
	public static IndSectionListFragment newInstance(List<SectionListAdapter.SectionListItem> list,
			AdapterView.OnItemClickListener listener) {
		IndSectionListFragment fragment = new IndSectionListFragment();
		fragment.list = list;
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ind_sectionlist, container, false);
		listView = (ListView) rootView.findViewById(R.id.sectionlist_list);
		if (listener != null) {
			listView.setOnItemClickListener(listener);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new IndSectionListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
	}

	/**
	 * Redraws the rows from the current list, keeping the scroll position.
	 */
	public void notifyDataChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
