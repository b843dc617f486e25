/*
 * Callback with one no-argument method for each of three header buttons.
 */
package com.galrevo.yizhen.interf;

public interface OnHeaderBtnClickListener
{
	void onLeftBtnClick();
	void onMiddleBtnClick();
	void onRightBtnClick();
}
