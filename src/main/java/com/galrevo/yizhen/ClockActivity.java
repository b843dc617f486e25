/*
 * Presents a reminder as a translucent keyguard-type dialog window that shows the "msg" intent
 * extra, a looping clock GIF and two buttons that both just close it. The window is sized from the
 * screen, and it cannot be dismissed by touching outside it or by the back key, so the buttons are
 * the only way out.
 */
package com.galrevo.yizhen;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galrevo.yizhen.util.ViewUtil;
import com.bumptech.glide.Glide;

public class ClockActivity extends Activity {
	TextView title;
	ImageView iv;
	/**
	 * Left false, so setPositiveButton fills the negtiveButton view and setNegtiveButton fills the
	 * positiveButton view.
	 */
	boolean ltr = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dialog);
		title=ButterKnife.findById(this, R.id.title);
		iv=ButterKnife.findById(this, R.id.img);
		title.setText(getIntent().getStringExtra("msg"));
		int[] size = ViewUtil.getWindowSizeinPx(this);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.alpha = 0.8f;
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		// Half the screen width and a third of its height, e.g. a 1080x1920 screen gives a 540x640
		// window.
		attributes.width = size[0] * 2 / 4;
		attributes.height = size[1] * 1 / 3;
		getWindow().setAttributes(attributes);
		Glide.with(this).load(R.drawable.clock2).asGif().crossFade().into(iv);
		setFinishOnTouchOutside(false);
		setNegtiveButton("取消", this.getResources().getColor(R.color.grey_text), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setPositiveButton("服药 ", this.getResources().getColor(R.color.bg_green), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true swallows these keys, so back cannot close the dialog.
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setPositiveButton(String txt, int color, View.OnClickListener listener) {
		configureActionBtn(ltr ? R.id.positiveButton : R.id.negtiveButton, txt, color, listener);
	}

	public void setNegtiveButton(String txt, int color, View.OnClickListener listener) {
		configureActionBtn(ltr ? R.id.negtiveButton : R.id.positiveButton, txt, color, listener);
	}

	/**
	 * Requires setContentView to have run first, since the id is looked up in the current layout
	 * and cast to TextView.
	 */
	private void configureActionBtn(int btnid, String txt, int color, View.OnClickListener listener) {
		TextView btn = (TextView) findViewById(btnid);
		btn.setText(txt);
		btn.setTextColor(color);
		btn.setOnClickListener(listener);
	}

}
