/*
 * Shows a loading dialog whose content is built in code: either a drawable turning around its
 * centre or a default ProgressBar, above a loading caption. newInstance stores the drawable id in
 * the arguments. onCreate sets the style and the cancel rule, onCreateView reads the id to choose
 * the spinner, and onCreateDialog also blocks closing by tapping outside. It stays on screen until
 * it is dismissed in code.
 */
package com.galrevo.yizhen.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrevo.yizhen.R;

/**
 * 请求进行时显示的进度框。给了图片时显示该图片（轻轻转动），否则显示转圈。
 */
public class ProgressDialog extends DialogFragment {

	private static final String ARG_RES = "loadingRes";

	/**
	 * loadingRes 为图片资源，0 或 -1 用默认的转圈
	 */
	public static ProgressDialog newInstance(int loadingRes) {
		ProgressDialog dialog = new ProgressDialog();
		Bundle args = new Bundle();
		args.putInt(ARG_RES, loadingRes);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the title bar and applies the app's dialog style.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
		// Neither the back key nor outside taps close it; only dismissing it in code does.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Gives -1 when there are no arguments or no key. Like 0, this selects the ProgressBar,
		// because only a positive id is treated as an image.
		int res = getArguments() != null ? getArguments().getInt(ARG_RES, -1) : -1;
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		if (res > 0) {
			ImageView image = new ImageView(getActivity());
			image.setImageResource(res);
			// The pivot is at half the view's own width and height, so the image turns in place.
			// One turn takes 1200 ms at a constant speed and repeats without end.
			RotateAnimation rotate = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(1200);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			image.startAnimation(rotate);
			layout.addView(image);
		} else {
			layout.addView(new ProgressBar(getActivity()));
		}
		TextView text = new TextView(getActivity());
		text.setText("加载中…");
		text.setGravity(Gravity.CENTER);
		layout.addView(text);
		return layout;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
