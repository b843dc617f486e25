/*
 * Callback interface with two methods, each receiving the View involved.
 */
package com.galrevo.yizhen.interf;

import android.view.View;

/**
 * 监听
 * 
 */
public interface ClickGoinListener {
	public void refreshMsgNum(View view);
	public void onClickGoin(View view);
}
