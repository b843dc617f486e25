/*
 * Shows the "我的医生" screen with a custom action bar that has a back button and an add button.
 * onCreate builds a PopWindowArrow once through InitPopView. The add button opens it just below
 * itself. OnclickTestListener starts CaptureActivity when the clicked view is layoutSeclect1 and
 * closes the popup after any click.
 */
package com.galrevo.yizhen.myltr;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.codescan.CaptureActivity;

public class MyDoctorActivity extends FragmentActivity implements View.OnClickListener, PopupWindow.OnDismissListener {
	private LinearLayout btnAdd;
	private View mCustomView;
	private TextView mTitleTextView;
	private LinearLayout llBack;
	private PopWindowArrow mPop = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydoctor);
		
		//指定自定义layout
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		mCustomView = mInflater.inflate(R.layout.actionbar_custom_basicinfo_withrightaddbutton, null);
		mTitleTextView = (TextView) mCustomView.findViewById(R.id.current_activity_text);
		mTitleTextView.setText("我的医生");
		llBack = (LinearLayout) mCustomView.findViewById(R.id.btn_back);
		llBack.setOnClickListener(this);
		btnAdd = (LinearLayout) mCustomView.findViewById(R.id.btn_submit);
		btnAdd.setOnClickListener(this);
		InitPopView();
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			OnPopwindowTest2();
			break;
		}
	}
	
	public void InitPopView( )
	{
		// The popup is built once here, before the action bar is shown. OnPopwindowTest2 and
		// OnclickTestListener check mPop for null before using it.
		mPop = new PopWindowArrow(this );
		mPop.setOnDismissListener(this);	
	}
	private void OnPopwindowTest2()
	{
		if( mPop != null )
		{
			int[] location = new int[2] ;
			View v = mCustomView.findViewById(R.id.btn_submit);
			if( v != null )
				v.getLocationOnScreen(location);
			mPop.setAnimationStyle(R.style.AppBaseTheme);
			// The popup's top-left corner sits at the button's screen x and just under its bottom
			// edge. A button at (600, 40) that is 96 px tall puts the popup at (600, 136).
			mPop.showAtLocation(v,Gravity.LEFT|Gravity.TOP, location[0], location[1]+v.getHeight());
		}
	}
	public void OnclickTestListener(View view) {
		switch(view.getId())
        {
	        case R.id.layoutSeclect1:
	        {
	                Intent intent = new Intent(MyDoctorActivity.this, CaptureActivity.class);
	                startActivity(intent);
	                break;
	        }
        }
		
        // The popup is dismissed after every click, including clicks on views other than
        // layoutSeclect1.
        if(null!=mPop){
            mPop.dismiss();
        }
	}

	@Override
	public void onDismiss() {
	}
}
