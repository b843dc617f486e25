/*
 * Saves bitmaps as JPEG files in one folder on external storage, which is also where Bimp writes
 * its upload copies. The folder path is worked out once when the class loads.
 */
package com.galrevo.yizhen.tools;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件的存放：应用在外部存储上的目录，以及把位图保存成 JPEG。
 */
public class FileUtils {

	/** 保存图片的目录（以 / 结尾） */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/yizhen/";

	/**
	 * 把位图以 JPEG 保存到 SDPATH 下，文件名为 picName.jpg
	 * @return 保存的文件，失败时为 null
	 */
	public static File saveBitmap(Bitmap bm, String picName) {
		// A null bitmap or name returns null right away, the same result as a failed write.
		if (bm == null || picName == null) {
			return null;
		}
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Saving again with the same picName overwrites the earlier file.
		File f = new File(dir, picName + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// Quality 90. The stream is flushed here and closed in the finally block, even when
			// compress or the write fails.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return f;
		} catch (IOException e) {
			Log.e("FileUtils", "保存图片失败: " + f, e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
