/*
 * Feeds a ViewPager with zoomable images, one page per URL string in the list. instantiateItem
 * inflates a new page, adds it to the container and returns it, and destroyItem removes it again.
 * Images load through Universal Image Loader with ImApp.options, and the progress bar and save
 * button follow the load callbacks. Only after a load succeeds is a PhotoViewAttacher attached,
 * and it forwards taps to the registered OnImageTouchListener. The save button writes the image
 * view's drawing cache through FileUtils under a name cut from the URL.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.tools.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicPagerAdapter extends PagerAdapter {
	private List<String> list;
	private Context mContext;
	private int tab;
	/**
	 * Set through setOnImageTouchListener. The tap handlers call it without a null check, so it is
	 * expected to be set before any image finishes loading.
	 */
	private OnImageTouchListener imageTouchListener;
	
	public void setOnImageTouchListener(OnImageTouchListener imageTouchListener) {
		this.imageTouchListener = imageTouchListener;
	}

	public PicPagerAdapter(Context context, List<String> picList, int tab) {
		list = picList;
		this.tab = tab;
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so an equality check
		// against the view is enough.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Pages are not recycled; each call inflates a fresh layout.
		View imageLayout = View.inflate(mContext, R.layout.pager, null);
		final PhotoView image = (PhotoView) imageLayout.findViewById(R.id.image);
		final ImageView iv_save = (ImageView) imageLayout.findViewById(R.id.iv_save);
		iv_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "图片已保存", Toast.LENGTH_SHORT).show();
				// Asks the media scanner to scan the FileUtils.SDPATH location.
				mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + FileUtils.SDPATH)));  
				// The drawing cache is turned on only to capture the bitmap and is turned off
				// again after saving.
				image.setDrawingCacheEnabled(true);
				Bitmap bm = image.getDrawingCache();
				Log.d("Bitmap", bm.toString());
				String url = list.get(position);
				int start = url.lastIndexOf("/") + 1;
				int end = url.lastIndexOf(".");
				String newStr = url.substring(start, end < start ? url.length() : end);
				FileUtils.saveBitmap(bm, newStr);
				image.setDrawingCacheEnabled(false);
			}
		});
		final ProgressBar pb = (ProgressBar) imageLayout.findViewById(R.id.loading);

		// Only the part before the first '@' is loaded; "pic.jpg@200w", for example, loads
		// "pic.jpg". The save name is still cut from the full list entry.
		String string = list.get(position).split("@")[0];
		Log.d("zzzzzzzzzzzzzzzzzz", string);
		ImageLoader.getInstance().displayImage(string, image, ImApp.options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				pb.setVisibility(View.VISIBLE);
				// The save button stays hidden until an image has actually been drawn.
				iv_save.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				pb.setVisibility(View.GONE);
				iv_save.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				pb.setVisibility(View.GONE);
				iv_save.setVisibility(View.VISIBLE);
				// Zoom and tap handling are attached only once the bitmap is present, so taps on a
				// page that is still loading or has failed reach no listener.
				PhotoViewAttacher attcher = new PhotoViewAttacher(image);
				attcher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					
					@Override
					public void onPhotoTap(View arg0, float arg1, float arg2) {
						imageTouchListener.imageTouch(arg0);
					}
				});
				attcher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					
					@Override
					public void onViewTap(View arg0, float arg1, float arg2) {
						imageTouchListener.imageTouch(arg0);
					}
				});
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				pb.setVisibility(View.GONE);
			}
		});
		container.addView(imageLayout);

		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	public interface OnImageTouchListener{
		void imageTouch(View arg0);
	}

}
