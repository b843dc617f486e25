/*
 * Contact settings page for one JidInfos person, with three toggles, a row that opens
 * ChatAccessFragment, and a delete entry. Deleting removes the roster entry through the IM
 * service, closes this fragment, and pops the back stack down through the entry named after
 * ContactsFragment. person is saved and restored across recreation.
 */
package com.galrevo.yizhen.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrevo.yizhen.ContactsFragment;
import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.util.UtilTools;

public class ChatSettingFragment extends Fragment implements View.OnClickListener {
	ToggleButton tbTop;
	ToggleButton tbNotDisturb;
	ToggleButton tbBlackList;
	private TextView mTitleTextView;
	RelativeLayout rlAccess;
	LinearLayout deleteBtn;
	private JidInfos person;
	private ImApp app;

	/**
	 * Framework recreation path; person stays null until onActivityCreated restores it.
	 */
	public ChatSettingFragment() {
	}

	public ChatSettingFragment(JidInfos person) {
		this.person = person;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(ImApp.getContext(),
				R.layout.activity_chatsetting, null);

		rlAccess = (RelativeLayout) v.findViewById(R.id.rl_ltr_access);
		rlAccess.setOnClickListener(this);

		btn_back = (LinearLayout)v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		button_submit = (Button) v.findViewById(R.id.button_submit);
		button_submit.setVisibility(View.GONE);
		current_activity_text=(TextView)v.findViewById(R.id.current_activity_text);
		// Titles the in-layout header; onActivityCreated sets a second title on the separate
		// action bar view.
		current_activity_text.setText("联系人权限");

		// The toggles are only looked up; no listener or saved value is attached to them.
		tbTop = (ToggleButton) v.findViewById(R.id.tb_top);
		tbNotDisturb = (ToggleButton) v.findViewById(R.id.tb_not_disturb);
		tbBlackList = (ToggleButton) v.findViewById(R.id.tb_blacklist);
		deleteBtn = (LinearLayout) v.findViewById(R.id.ll_delete);
		deleteBtn.setOnClickListener(this);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("person", person);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A recreated fragment gets its contact back from the saved state.
		if (savedInstanceState != null)
			person = (JidInfos) savedInstanceState.getSerializable("person");
		// Set action view
		View actionView = UtilTools.buildActionBarView(
				getActivity(), R.layout.actionbar_custom_basicinfo);
		mTitleTextView = (TextView) actionView
				.findViewById(R.id.current_activity_text);
		
		mTitleTextView.setText("聊天设置");
		app = (ImApp) getActivity().getApplication();
	}

	private LinearLayout btn_back;
	private Button button_submit;
	private TextView current_activity_text;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			UtilTools.stopFragment(ChatSettingFragment.this.getActivity(), this);
			break;
		case R.id.rl_ltr_access:
			// Replaces into R.id.mainContainer, so the hosting activity's layout must contain that
			// id.
			UtilTools.changeFragment(R.id.mainContainer, getActivity(),
					new ChatAccessFragment(),true);
			break;
		case R.id.ll_delete:
				// The friend status is passed along with the jid, so person must be non-null by
				// this point.
				ImApp.imservice.deleteRoster(person.getJid(), person.getFriendStatus());
				UtilTools.stopFragment(ChatSettingFragment.this.getActivity(), this);
				// POP_BACK_STACK_INCLUSIVE pops every entry above the one named with
				// ContactsFragment's class name, and that entry too; if no entry has that name,
				// nothing more is popped.
				getActivity().getSupportFragmentManager().popBackStackImmediate(ContactsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE );
			break;
		}

	}
}
