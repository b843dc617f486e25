/*
 * Single no-argument callback for handling a back button click.
 */
package com.galrevo.yizhen.interf;

public interface OnBackBtnClickListener {
	public void onBackBtnClick();
}
