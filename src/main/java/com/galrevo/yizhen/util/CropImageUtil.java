package com.galrevo.yizhen.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开裁剪页（CropImageActivity）。裁剪页返回 RESULT_OK 时，
 * 结果 Intent 的 "image-path" 是裁剪后图片文件的路径。
 */
public class CropImageUtil {

	/**
	 * @param activity 接收结果（onActivityResult）的界面
	 * @param path 要裁剪的图片
	 * @param aspectX 裁剪框宽的比例
	 * @param aspectY 裁剪框高的比例
	 * @param outputX 输出图片的宽（像素）
	 * @param outputY 输出图片的高（像素）
	 * @param requestCode 请求码
	 */
	public static void runCropImage(Activity activity, String path, int aspectX, int aspectY,
			int outputX, int outputY, int requestCode) {
		Intent intent = new Intent(activity, CropImageActivity.class);
		intent.putExtra(CropImageActivity.IMAGE_PATH, path);
		intent.putExtra(CropImageActivity.ASPECT_X, aspectX);
		intent.putExtra(CropImageActivity.ASPECT_Y, aspectY);
		intent.putExtra(CropImageActivity.OUTPUT_X, outputX);
		intent.putExtra(CropImageActivity.OUTPUT_Y, outputY);
		activity.startActivityForResult(intent, requestCode);
	}
}
