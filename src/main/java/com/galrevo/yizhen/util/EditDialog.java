/*
 * Builds a one-field edit dialog from arguments that newInstance stores in a Bundle, so the title,
 * label and starting text are read back from the arguments when the dialog is built.
 * onCreateDialog lays out an optional label above a single-line EditText and wraps both in an
 * AlertDialog. The OK button hands the current text to the listener set most recently through
 * setEditDialogListener. That listener is held only in a field, not in the arguments.
 */
package com.galrevo.yizhen.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 修改一项内容的对话框：标题、说明文字和一个输入框，按“确定”后把输入交给监听者。
 */
public class EditDialog extends DialogFragment {

	public interface EditDialogListener {
		void onFinishEditDialog(String inputText);
	}

	private static final String ARG_TITLE = "title";
	private static final String ARG_LABEL = "label";
	private static final String ARG_VALUE = "value";

	private EditDialogListener listener;
	private EditText edit;

	public static EditDialog newInstance(String title, String label,
			String value) {
		EditDialog dialog = new EditDialog();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_LABEL, label);
		args.putString(ARG_VALUE, value);
		dialog.setArguments(args);
		return dialog;
	}

	public void setEditDialogListener(EditDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Falls back to an empty Bundle, so a dialog made without newInstance shows no title,
		// label or starting text instead of failing on null.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		String label = args.getString(ARG_LABEL);
		String value = args.getString(ARG_VALUE);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16dp in pixels. For example, at density 2.0 this gives 32 px padding at the sides and 16
		// px at the top.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad / 2, pad, 0);
		if (label != null) {
			TextView labelView = new TextView(getActivity());
			labelView.setText(label);
			layout.addView(labelView);
		}
		edit = new EditText(getActivity());
		edit.setSingleLine(true);
		if (value != null) {
			edit.setText(value);
			// Puts the cursor after the starting text, so typing adds to it rather than before it.
			edit.setSelection(value.length());
		}
		layout.addView(edit);

		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(ARG_TITLE))
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener set, OK only closes the dialog and the input is
						// dropped.
						if (listener != null) {
							listener.onFinishEditDialog(edit.getText().toString());
						}
					}
				}).setNegativeButton("取消", null).create();
	}
}
