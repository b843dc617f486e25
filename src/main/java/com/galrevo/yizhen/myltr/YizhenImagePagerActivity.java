/*
 * Shows one image full screen in a zoomable PhotoView and closes on a tap. The URL comes from the
 * "pic" extra: when isFromCounsel is true it is the part of pic before the first "@", otherwise
 * pic is appended to a fixed image host path. Glide loads it as a bitmap scaled to fit, showing
 * one drawable while loading and another if loading fails.
 */
package com.galrevo.yizhen.myltr;

import android.os.Bundle;
import android.view.View;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.bumptech.glide.Glide;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class YizhenImagePagerActivity extends myBaseActivity {

	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yizhen_image_pager);

		String pic = getIntent().getStringExtra("pic");

		boolean isFromCounsel = getIntent().getBooleanExtra("isFromCounsel",
				false);

		if (isFromCounsel) {
			// Example: "x@y" gives "x"; a pic without "@" is used whole.
			String[] split = pic.split("@");
			imageUrl = split[0];
		} else {
			imageUrl = "http://img.service.example/origin/" + pic;
		}

		PhotoView image = (PhotoView) findViewById(R.id.image);
		
		
		image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                finish();
            }
        });
		// Taps outside the photo also close the screen, with the fade transition; taps on the
		// photo close it with the default transition.
		image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener(){

			@Override
			public void onViewTap(View arg0, float arg1, float arg2) {
				finish();
                overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			
		});
        Glide.with(this)
                .load(imageUrl)
                .asBitmap()
                .fitCenter()
                .placeholder(R.drawable.yulantu_4)
                .error(R.drawable.yulantu_6)
                .into(image);
	}

}
