/*
 * Keeps the picked-image state in static lists that every screen shares, and shrinks images before
 * they are shown or sent. getImage and revitionReportImageSize both go through decodeScaled, using
 * long-side limits of 1280 and 1600. compressImageUpload takes the 1280 result and writes it out
 * as a JPEG file in FileUtils.SDPATH.
 */
package com.galrevo.yizhen.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图的公共数据和图片压缩。
 * drr：相册（AlbumActivity）或拍照选中的本地图片路径；bmp：对应的位图；
 * max：发帖页已处理到 drr 中的第几张。
 */
public class Bimp {

	/** 上传前图片长边的上限（像素） */
	private static final int UPLOAD_MAX_SIDE = 1280;
	/** 报告图片长边的上限（像素） */
	private static final int REPORT_MAX_SIDE = 1600;

	public static int max = 0;

	/**
	 * These are static and unsynchronized, so every screen reads and changes the same lists.
	 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	public static List<String> drr = new ArrayList<String>();

	/**
	 * 读出缩小后的图片：长边不超过 1280 像素，宽高比不变
	 * @return 位图，文件不是图片时为 null
	 */
	public static Bitmap getImage(String path) {
		return decodeScaled(path, UPLOAD_MAX_SIDE);
	}

	/**
	 * 压缩图片用于上传：缩到 getImage 的大小，以 JPEG 存入 FileUtils.SDPATH
	 * @return 压缩后文件的路径；无法压缩时返回原路径
	 */
	public static String compressImageUpload(String path) {
		// A null bitmap covers a null path, a missing file or a file that isn't an image. In that
		// case the caller gets the original path back unchanged.
		Bitmap bitmap = getImage(path);
		if (bitmap == null) {
			return path;
		}
		File dir = new File(FileUtils.SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The timestamp plus the hash of the source file's name keeps two files compressed in the
		// same millisecond from sharing a name, as long as their source names differ.
		File out = new File(dir, "upload_" + System.currentTimeMillis() + "_" + new File(path).getName().hashCode() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			// Quality 80, a little lower than the 90 that FileUtils.saveBitmap uses.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			return out.getAbsolutePath();
		} catch (IOException e) {
			Log.e("Bimp", "压缩图片失败: " + path, e);
			return path;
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

	/**
	 * 报告图片缩小：长边不超过 1600 像素
	 * @throws IOException 文件不存在或不是图片
	 */
	public static Bitmap revitionReportImageSize(String path) throws IOException {
		// Unlike getImage, a missing file or undecodable image raises IOException here instead of
		// returning null.
		if (path == null || !new File(path).exists()) {
			throw new IOException("图片不存在: " + path);
		}
		Bitmap bitmap = decodeScaled(path, REPORT_MAX_SIDE);
		if (bitmap == null) {
			throw new IOException("无法读取图片: " + path);
		}
		return bitmap;
	}

	/** 先按 2 的幂取样读入，再精确缩放到长边不超过 maxSide */
	private static Bitmap decodeScaled(String path, int maxSide) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions, so no pixels are loaded. A file that isn't
		// an image leaves them at or below zero.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth;
		int height = options.outHeight;
		if (width <= 0 || height <= 0) {
			return null;
		}
		int sample = 1;
		// The loop doubles the sample while even the next halving would still be at least maxSide.
		// For a 4000×3000 image with maxSide 1280: 4000/2 = 2000 ≥ 1280 gives sample 2, then
		// 4000/4 = 1000 < 1280 stops, and the decode comes out at about 2000×1500.
		while (Math.max(width, height) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Sampling can only land within a factor of two, so an exact scale finishes the job.
		// Continuing the example, 1280/2000 = 0.64 turns 2000×1500 into 1280×960.
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > maxSide) {
			float scale = (float) maxSide / longSide;
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			// createScaledBitmap can return the same bitmap, and recycling it then would destroy
			// the result.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}
}
