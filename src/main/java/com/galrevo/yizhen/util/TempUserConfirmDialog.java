/*
 * Shows an alert dialog asking the user to register; the positive button starts RegPhoneActivity
 * from the hosting activity, and the negative button has a null listener, so it only closes the
 * dialog.
 */
package com.galrevo.yizhen.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galrevo.yizhen.RegPhoneActivity;

/**
 * 未注册用户使用需要账号的功能时提示去注册。
 */
public class TempUserConfirmDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("尚未注册")
				.setMessage("这个功能需要注册后才能使用，现在去注册吗？")
				.setPositiveButton("去注册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(getActivity(), RegPhoneActivity.class);
						startActivity(it);
					}
				}).setNegativeButton("以后再说", null).create();
	}
}
