package com.galrevo.yizhen.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.xmpp.Constants;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Chat helpers: picture and voice files go over HTTP (upload to Constants.msguploadServer,
 * download from Constants.msgdownloadServer), while the XMPP message only carries the file name;
 * and face tokens such as "[微笑]" in a text are shown as their pictures.
 */
public class XMPPHelper {

	private static final String TAG = "XMPPHelper";
	private static final String BOUNDARY = "----yizhenchat" + System.currentTimeMillis();
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/** Files being fetched right now, so a list redraw does not start the same download twice. */
	private static final Set<String> downloading = new HashSet<String>();

	/**
	 * Uploads a chat file as multipart/form-data (field "file") with the account's uid and token
	 * in the query, and returns the name the server stored it under (the "data" of a reply such
	 * as {"res":"0","data":"name.jpg"}). Returns null when the upload fails. Blocks, so it must
	 * run off the UI thread.
	 */
	public static String uploadFileName(File file) {
		HttpURLConnection conn = null;
		try {
			Context context = ImApp.getContext();
			String url = Constants.msguploadServer + "uid="
					+ URLEncoder.encode(nullToEmpty(AppSetting.getUid(context)), "UTF-8")
					+ "&token="
					+ URLEncoder.encode(nullToEmpty(AppSetting.getToken(context)), "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\n").getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			out.flush();
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "upload failed: HTTP " + conn.getResponseCode());
				return null;
			}
			String body = readAll(conn.getInputStream()).trim();
			JSONObject obj = new JSONObject(body);
			String name = obj.optString("data", null);
			if (TextUtils.isEmpty(name) || !"0".equals(obj.optString("res", "0"))) {
				Log.e(TAG, "upload refused: " + body);
				return null;
			}
			return name;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Fetches a chat file (e.g. a voice message) from the download server into the app's external
	 * files directory under the same name, where playback looks for it. Nothing happens when the
	 * file is already there or on its way; the download itself runs on a worker thread, so this
	 * may be called while a list row is bound.
	 */
	public static void downloadFile(Context context, final String fileName)
			throws Exception {
		if (TextUtils.isEmpty(fileName)) {
			throw new IllegalArgumentException("no file name");
		}
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			throw new IllegalStateException("no external storage");
		}
		final File target = new File(dir, fileName);
		if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new IllegalArgumentException("file name outside files directory");
		}
		if (target.exists() && target.length() > 0) {
			return;
		}
		synchronized (downloading) {
			if (!downloading.add(fileName)) {
				return;
			}
		}
		ThreadUtils.runInSubThread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				File part = new File(target.getPath() + ".part");
				try {
					File parent = target.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					conn = (HttpURLConnection) new URL(Constants.msgdownloadServer
							+ fileName).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						Log.e(TAG, "download of " + fileName + " failed: HTTP "
								+ conn.getResponseCode());
						return;
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(part);
					try {
						copy(in, out);
					} finally {
						in.close();
						out.close();
					}
					part.renameTo(target);
				} catch (Exception e) {
					e.printStackTrace();
					part.delete();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					synchronized (downloading) {
						downloading.remove(fileName);
					}
				}
			}
		});
	}

	/**
	 * Returns the text with every face token of ImApp's face map (e.g. "[微笑]") drawn as its
	 * picture, sized to the text line. With loadFace false, or for tokens that are not faces, the
	 * text stays as written.
	 */
	public static CharSequence convertNormalStringToSpannableString(
			Context context, String message, boolean loadFace) {
		if (message == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(message);
		if (!loadFace) {
			return spannable;
		}
		Map<String, Integer> faceMap = ImApp.getInstance().getFaceMap();
		int size = (int) (context.getResources().getDisplayMetrics().density * 22);
		Matcher matcher = FACE_PATTERN.matcher(message);
		while (matcher.find()) {
			Integer resId = faceMap.get(matcher.group());
			if (resId == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			if (drawable == null) {
				continue;
			}
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			copy(in, bytes);
		} finally {
			in.close();
		}
		return bytes.toString("UTF-8");
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
