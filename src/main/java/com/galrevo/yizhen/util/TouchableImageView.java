/*
 * Shows an image that can be pinch-zoomed, dragged and double-tapped, all by editing one Matrix
 * under the MATRIX scale type. Every image setter and every size change ends in fitToView, which
 * fits the whole image centred and records that scale as baseScale. zoomBy keeps the scale between
 * baseScale and MAX_SCALE times it, and zooms and drags both end in keepInBounds. setImageUrl
 * downloads on an AsyncTask and hands the result to setImageBitmap.
 */
package com.galrevo.yizhen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 可以双指缩放、拖动和双击放大/还原的图片控件，也能直接按地址加载网络图片。
 */
public class TouchableImageView extends ImageView {

	/**
	 * Upper zoom limit as a multiple of baseScale, not of the image's natural size.
	 */
	private static final float MAX_SCALE = 5f;

	private final Matrix matrix = new Matrix();
	private float baseScale = 1f;
	/**
	 * Total scale of the matrix, updated with every postScale so limits can be checked without
	 * reading the matrix back.
	 */
	private float scale = 1f;
	private final PointF last = new PointF();
	private boolean dragging = false;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private AsyncTask<String, Void, Bitmap> loadTask;

	public TouchableImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// A scale within 5% of the fit counts as not zoomed, so a double tap then
						// zooms 2.5 times around the tapped point instead of resetting.
						if (scale > baseScale * 1.05f) {
							fitToView();
						} else {
							zoomBy(2.5f, e.getX(), e.getY());
						}
						return true;
					}
				});
	}

	/**
	 * 在后台下载图片并显示；url 为 null 时只清空
	 */
	public void setImageUrl(String url) {
		// A cancelled AsyncTask does not run onPostExecute, so a slow earlier download cannot
		// replace a newer image.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (url == null) {
			setImageDrawable(null);
			return;
		}
		loadTask = new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... urls) {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(urls[0]).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					return null;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					setImageBitmap(bitmap);
				}
			}
		};
		loadTask.execute(url);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitToView();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitToView();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		fitToView();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitToView();
	}

	/**
	 * 整张图片居中放进控件
	 */
	private void fitToView() {
		if (matrix == null) {
			return; // 父类构造时还没初始化
		}
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// The smaller ratio makes both sides fit: a 2000×1000 image in a 1080×1920 content area
		// gives min(0.54, 1.92) = 0.54, and the 540 px tall result is moved down (1920 − 540) / 2
		// = 690 px.
		baseScale = Math.min(vw / dw, vh / dh);
		scale = baseScale;
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((vw - dw * baseScale) / 2f,
				(vh - dh * baseScale) / 2f);
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float fx, float fy) {
		float target = scale * factor;
		// Clamps the factor, not the target: with baseScale 0.5 and scale 2.0, a factor of 1.5
		// would reach 3.0, above 0.5 × 5 = 2.5, so the factor becomes 1.25 and scale ends at
		// exactly 2.5.
		if (target < baseScale) {
			factor = baseScale / scale;
		} else if (target > baseScale * MAX_SCALE) {
			factor = baseScale * MAX_SCALE / scale;
		}
		scale *= factor;
		matrix.postScale(factor, factor, fx, fy);
		keepInBounds();
		setImageMatrix(matrix);
	}

	/**
	 * 放大后不让图片边缘离开控件；比控件小的方向保持居中
	 */
	private void keepInBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float vw = getWidth();
		float vh = getHeight();
		float dx = 0;
		float dy = 0;
		// Per axis, a mapped image no wider than the view is centred, and a wider one is moved
		// just enough to close a gap at the left or right edge.
		if (rect.width() <= vw) {
			dx = (vw - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves only with one finger down and no pinch running, so a pinch's finger motion is
			// not also applied as a drag.
			if (dragging && !scaleDetector.isInProgress()
					&& event.getPointerCount() == 1) {
				float dx = event.getX() - last.x;
				float dy = event.getY() - last.y;
				matrix.postTranslate(dx, dy);
				keepInBounds();
				setImageMatrix(matrix);
			}
			// Updated on every move, even unused ones, so the first drag step after a pinch does
			// not jump by the distance covered meanwhile.
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the drag until a new ACTION_DOWN starts one.
			dragging = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// 放大时不让外层（如 ViewPager）抢走拖动
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > baseScale * 1.05f);
		}
		return true;
	}
}
