/*
 * Shows three toggle buttons and titles the action bar view built by UtilTools. The toggles are
 * only looked up; no listener is attached and their state is never read. When the fragment is
 * destroyed, it starts a BGTask aimed at v2/user/generalInfo/.
 */
package com.galrevo.yizhen.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.util.UtilTools;

import java.util.HashMap;
import java.util.Map;

public class ChatAccessFragment extends Fragment {

	ToggleButton tbMed;
	ToggleButton tbDis;
	ToggleButton tbResult;
	private TextView mTitleTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(ImApp.getContext(),
				R.layout.activity_chataccess, null);
		tbMed = (ToggleButton) v.findViewById(R.id.tb_med);
		tbDis = (ToggleButton) v.findViewById(R.id.tb_dis);
		tbResult = (ToggleButton) v.findViewById(R.id.tb_result);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Set action view
		View actionView = UtilTools.buildActionBarView(
				getActivity(), R.layout.actionbar_custom_basicinfo);
		// The title goes on the view returned by buildActionBarView, not on a view inside this
		// fragment's layout.
		mTitleTextView = (TextView) actionView
				.findViewById(R.id.current_activity_text);
		
		mTitleTextView.setText("病历权限");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Map<String, Object> params = new HashMap<String, Object>();
		// Built with true and the path as its only non-null arguments and executed at once;
		// nothing here waits for its result.
		new BGTask(true, null, "v2/user/generalInfo/", null,
				null).execute();
	}

}
