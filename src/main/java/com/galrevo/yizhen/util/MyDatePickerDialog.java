/*
 * Date picker dialog whose setTitle does nothing, so any title passed through that method is
 * dropped. The prefix given to the constructor or setTitlePrefix is stored in a field.
 */
package com.galrevo.yizhen.util;

import android.app.DatePickerDialog;
import android.content.Context;

public class MyDatePickerDialog extends DatePickerDialog {

	private String prefix = null;
	private CharSequence startTitle = null;
	public MyDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth, String prefix) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		this.prefix = prefix;
	}
	
	public void setTitlePrefix(String prefix)
	{
		this.prefix = prefix;
	}
	
	@Override
	public void setTitle(CharSequence title)
	{
	}

}
