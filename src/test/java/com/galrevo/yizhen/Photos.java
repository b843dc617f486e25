package com.galrevo.yizhen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Test helper: photos as the camera or the album leaves them, and a gallery (a content provider)
 * that answers the file path of the picked photo.
 */
public class Photos {

	/** Writes a photo of this size (a PNG of one colour) to the file; returns the file. */
	public static File write(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		write(new FileOutputStream(file), width, height);
		return file;
	}

	/** Writes a photo of this size (a PNG of one colour) to the stream and closes it. */
	public static void write(OutputStream out, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3a8ee6);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * The camera the screen has just started writes a photo of this size where it was told and
	 * answers RESULT_OK with this data.
	 */
	public static void takeWithCamera(Activity screen, int width, int height, Intent data) throws Exception {
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(out.getPath()), width, height);
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, data);
	}

	/** Puts the gallery up under this authority, answering with the photo's path. */
	public static void inGallery(File photo, String authority) {
		Gallery.path = photo.getPath();
		Robolectric.setupContentProvider(Gallery.class, authority);
	}

	/** A picture album: answers the picked picture's file path. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
