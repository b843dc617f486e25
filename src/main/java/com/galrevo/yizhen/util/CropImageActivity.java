/*
 * Crops the centre of an image file to a given aspect ratio, scales it to a given output size and
 * shows it. The caller passes the path, ratio and size as intent extras. On confirm, save writes
 * the crop as a JPEG and its path goes back under the same "image-path" key. A failed read or save
 * ends the activity with RESULT_CANCELED.
 */
package com.galrevo.yizhen.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪页：从图片中间取出给定宽高比的最大区域，缩放到给定的输出大小并预览；
 * 点“确定”保存成 JPEG 文件，返回 RESULT_OK，结果的 "image-path" 为文件路径；点“取消”返回 RESULT_CANCELED。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	/**
	 * These keys are used both for the incoming extras and for the result path.
	 */
	public static final String IMAGE_PATH = "image-path";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";
	public static final String OUTPUT_X = "outputX";
	public static final String OUTPUT_Y = "outputY";

	/**
	 * Holds the cropped bitmap from onCreate until the confirm click saves it.
	 */
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		ImageView iv_crop = (ImageView) findViewById(R.id.iv_crop);
		TextView tv_confirm = (TextView) findViewById(R.id.tv_crop_confirm);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_crop_cancel);
		tv_confirm.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		Intent intent = getIntent();
		String path = intent.getStringExtra(IMAGE_PATH);
		// The ratio defaults to 1:1. An output size of 0 means the crop's own size is used.
		int aspectX = intent.getIntExtra(ASPECT_X, 1);
		int aspectY = intent.getIntExtra(ASPECT_Y, 1);
		int outputX = intent.getIntExtra(OUTPUT_X, 0);
		int outputY = intent.getIntExtra(OUTPUT_Y, 0);
		// Decoding and cropping run on the UI thread while the activity is being created.
		cropped = cropCenter(path, aspectX, aspectY, outputX, outputY);
		if (cropped == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		iv_crop.setImageBitmap(cropped);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_crop_confirm:
			String out = save(cropped);
			if (out == null) {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			} else {
				Intent data = new Intent();
				data.putExtra(IMAGE_PATH, out);
				setResult(RESULT_OK, data);
			}
			finish();
			break;
		case R.id.tv_crop_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	/** 取图片中间宽高比为 aspectX:aspectY 的最大区域，缩放到 outputX × outputY */
	static Bitmap cropCenter(String path, int aspectX, int aspectY, int outputX, int outputY) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		// A non-positive ratio falls back to a square.
		if (aspectX <= 0 || aspectY <= 0) {
			aspectX = 1;
			aspectY = 1;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// 输出不大时先取样读入，免得大图占满内存
		int need = Math.max(Math.max(outputX, outputY), 512);
		int sample = 1;
		// The sample is based on the shorter side. For 3000×2000 with a 200×200 output, need is
		// 512; 2000/2 = 1000 ≥ 512 gives sample 2, then 2000/4 = 500 stops it, so the decode is
		// 1500×1000.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= need) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap src = BitmapFactory.decodeFile(path, options);
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int cropW = w;
		// Multiplying as long keeps a large width times aspectY from overflowing int.
		int cropH = (int) ((long) w * aspectY / aspectX);
		// If the full-width crop is taller than the image, the height is fixed instead. In the
		// example, 1500×1500 doesn't fit in 1000 rows, so the crop becomes 1000×1000 at left 250,
		// top 0.
		if (cropH > h) {
			cropH = h;
			cropW = (int) ((long) h * aspectX / aspectY);
		}
		cropW = Math.max(1, cropW);
		cropH = Math.max(1, cropH);
		int left = (w - cropW) / 2;
		int top = (h - cropH) / 2;
		// A missing output size keeps the crop at its own pixel size.
		if (outputX <= 0 || outputY <= 0) {
			outputX = cropW;
			outputY = cropH;
		}
		Bitmap out = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		// Drawing the source rectangle into the destination rectangle crops and scales in one
		// step; the filter flag smooths the scaling.
		canvas.drawBitmap(src, new Rect(left, top, left + cropW, top + cropH),
				new Rect(0, 0, outputX, outputY), paint);
		// out is a separate bitmap, so the decoded source can be freed.
		src.recycle();
		return out;
	}

	private String save(Bitmap bitmap) {
		// getExternalFilesDir returns null when external storage is unavailable; the internal
		// cache directory is used instead.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The timestamp makes each saved crop a new file rather than overwriting an earlier one.
		File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e("CropImageActivity", "保存裁剪图片失败", e);
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
