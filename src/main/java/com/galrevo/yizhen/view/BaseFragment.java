/*
 * Fragment base class that runs once its view exists. It finds the HeaderView with id headView,
 * routes that header's visible buttons to this fragment's callbacks, consumes touches on the root
 * view, and then calls editView for subclass setup.
 */
package com.galrevo.yizhen.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.interf.OnBackBtnClickListener;
import com.galrevo.yizhen.interf.OnHeaderBtnClickListener;
import com.galrevo.yizhen.util.UtilTools;

/**
 * Fragment基类
 * 
 */
public class BaseFragment extends Fragment implements OnBackBtnClickListener,OnHeaderBtnClickListener, View.OnTouchListener {

    public HeaderView headView;
    public BaseFragment() {
    }
    
    
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        headView=(HeaderView) view.findViewById(R.id.headView);
        // Back and left both attach to the same left button. When both flags are set, the left
        // handler is set second and replaces the back handler.
        if(headView.backBtnEable){
        	headView.setOnBackBtnClick(this);
        }
        if(headView.leftBtnVisible){
        	headView.setOnLeftBtnClick(this);
        }
        if(headView.middleBtnVisible){
        	headView.setOnMiddleBtnClick(this);
        }
        if(headView.rightBtnVisible||headView.rightTextVisible){
        	
        	headView.setOnRightBtnClick(this);
        }
        view.setOnTouchListener(this);
        editView();

	}

	/* 基本布局的实现
	 * 
	 */
	public void editView(){};
	
	public void onBackBtnClick(){
		UtilTools.stopFragment(getActivity(),
				BaseFragment.this);
	}



	@Override
	public void onLeftBtnClick() {
		
	}



	@Override
	public void onRightBtnClick() {
		
	}



	@Override
	public void onMiddleBtnClick() {
		
	}



	/**
	 * Returning true marks every touch that reaches the root view as handled, so it is not passed
	 * on to the parent.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}



 
}
