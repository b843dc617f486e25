/*
 * Lets the user write a verification message and choose with three toggles whether to share
 * medicine, disease and result data when asking to become friends. The form comes from
 * onCreateView, while the cancel and submit buttons sit in a custom action bar built in
 * onActivityCreated. Submit shows the toggle states and the text in a toast, and cancel hides the
 * form.
 */
package com.galrevo.yizhen.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.dao.Contact;
import com.galrevo.yizhen.util.UtilTools;

/**
 * 请求好友验证Acticity
 * 
 */
public class VerifyFriendsFragment extends Fragment implements View.OnClickListener {   
	private ImApp app;
	private Contact person;
	private TextView mTitleTextView;
	Button cancelBtn;
	Button confirmBtn;
	ToggleButton tbMed, tbDis, tbResult;
	EditText et;
	RelativeLayout rlAccess;

	public VerifyFriendsFragment(){
	}

	/**
	 * person is only stored; the no-argument constructor leaves it null.
	 */
	public VerifyFriendsFragment(Contact person){
		this.person=person;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_verify_friends, null);
		et = (EditText) v.findViewById(R.id.et_verifyword);
		tbMed = (ToggleButton) v.findViewById(R.id.tb_med);
		tbDis = (ToggleButton) v.findViewById(R.id.tb_dis);
		tbResult = (ToggleButton) v.findViewById(R.id.tb_result);
		return v;		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (ImApp) getActivity().getApplication();

		// Replaces the action bar with a two-button bar whose cancel and submit both report to
		// onClick.
		View mCustomView = UtilTools.buildActionBarView(getActivity(), R.layout.actionbar_custom_basicinfo_withleftrightbutton);     
		mTitleTextView = (TextView) mCustomView.findViewById(R.id.current_activity_text);
		mTitleTextView.setText("验证");
		cancelBtn = (Button) mCustomView.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		confirmBtn = (Button) mCustomView.findViewById(R.id.btn_submit);
		confirmBtn.setOnClickListener(this);
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Only the view is hidden; the fragment stays attached.
			getView().setVisibility(View.GONE);;  			
			break;
		case R.id.btn_submit:
			// The three booleans are joined with no separator, e.g. truefalsetrue, followed by the
			// entered text on its own line.
			Toast.makeText(getActivity(), "此处post验证好友url \n toggle Status:"+tbMed.isChecked()+tbDis.isChecked()+tbResult.isChecked()+"\n"+et.getText().toString() , Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}	
}
