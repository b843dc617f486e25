package com.galrevo.yizhen.message;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galrevo.yizhen.R;
import com.bumptech.glide.Glide;

/**
 * 查看聊天中的大图：全屏显示 extra "path" 的图片，从缩略图的位置和大小（extras locationX、
 * locationY、width、height）放大出来；点一下图片缩回并关闭。
 */
public class BigPicActivity extends Activity implements View.OnClickListener {

	private static final long DURATION = 250;

	private ImageView picture;
	private int locationX, locationY, thumbWidth, thumbHeight;
	private boolean closing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		picture = new ImageView(this);
		picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(picture, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
		root.setOnClickListener(this);
		picture.setOnClickListener(this);

		String path = getIntent().getStringExtra("path");
		locationX = getIntent().getIntExtra("locationX", 0);
		locationY = getIntent().getIntExtra("locationY", 0);
		thumbWidth = getIntent().getIntExtra("width", 0);
		thumbHeight = getIntent().getIntExtra("height", 0);

		Glide.with(this).load(path).placeholder(R.drawable.default_avatar2)
				.into(picture);
		picture.startAnimation(buildZoom(true));
	}

	/**
	 * Scale and move between the thumbnail's rectangle on screen and the full screen: growing
	 * when opening, shrinking when closing. Without a thumbnail size it only fades.
	 */
	private Animation buildZoom(boolean open) {
		AnimationSet set = new AnimationSet(true);
		set.setDuration(DURATION);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (thumbWidth > 0 && thumbHeight > 0) {
			float sx = (float) thumbWidth / dm.widthPixels;
			float sy = (float) thumbHeight / dm.heightPixels;
			ScaleAnimation scale = open ? new ScaleAnimation(sx, 1f, sy, 1f)
					: new ScaleAnimation(1f, sx, 1f, sy);
			TranslateAnimation move = open ? new TranslateAnimation(locationX, 0,
					locationY, 0) : new TranslateAnimation(0, locationX, 0, locationY);
			set.addAnimation(scale);
			set.addAnimation(move);
		}
		set.addAnimation(open ? new AlphaAnimation(0.3f, 1f) : new AlphaAnimation(1f, 0.3f));
		set.setFillAfter(!open);
		return set;
	}

	@Override
	public void onClick(View v) {
		close();
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		if (closing) {
			return;
		}
		closing = true;
		Animation zoom = buildZoom(false);
		zoom.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		picture.startAnimation(zoom);
	}
}
