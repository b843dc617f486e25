/*
 * Decodes an image file at a reduced power-of-two sample size. A bounds-only pass reads the size
 * first, and calculateInSampleSize then picks the sample.
 */
package com.galrevo.yizhen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片缩放读取
 */
public class BitmapUtil {

	/**
	 * 按目标尺寸以 2 的幂缩小读取图片，避免大图占用过多内存；读不出时返回 null
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the bounds are read here; no pixel memory is allocated.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// This must be reset before the second decode, or that decode would also return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// If the requested size isn't positive, the image is decoded at full size.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// The sample doubles while both halved sides, divided by it, stay at or above the
			// target. For 4000×3000 and a 1000×1000 target, the halves are 2000 and 1500; sample 2
			// is taken, then 2000/2 = 1000 passes but 1500/2 = 750 stops it. That gives a
			// 2000×1500 decode, with both sides still at least the target.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
