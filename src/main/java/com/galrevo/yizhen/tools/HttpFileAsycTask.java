/*
 * Uploads the listed files one at a time off the UI thread. doInBackground builds the upload
 * address and calls uploadFile for each path. uploadFile writes a multipart body by hand, checks
 * for HTTP 200 and passes the reply to parseUrl. The joined addresses, or null, then reach the
 * listener through onPostExecute on the UI thread.
 */
package com.galrevo.yizhen.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台上传图片文件。
 * execute(图片服务器地址) 把每个文件依次以 multipart/form-data（字段名 file）POST 到 地址 + "/upload"，
 * 服务器回答 {"res":"0","url":"图片地址"}（也接受 {"res":"0","data":{"url":...}}）。
 * 全部成功时以逗号连接的图片地址回调 ResultListern.onResult，任何一张失败时回调 null。
 */
public class HttpFileAsycTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = "HttpFileAsycTask";
	/**
	 * The same delimiter goes in the Content-Type header and between the parts of the body, so the
	 * two must match.
	 */
	private static final String BOUNDARY = "----YizhenUploadBoundary7d93a1";
	/**
	 * Multipart bodies separate lines with CRLF.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * A copy of the caller's list, so changes the caller makes to its own list later don't affect
	 * an upload already running.
	 */
	private List<String> paths;
	private Context mContext;
	private ResultListern resultListern;

	/** 上传结果回调：urls 为以逗号分隔的图片地址，失败时为 null */
	public interface ResultListern {
		void onResult(String urls);
	}

	public HttpFileAsycTask(List<String> paths, Context context) {
		this.paths = new ArrayList<String>();
		if (paths != null) {
			this.paths.addAll(paths);
		}
		this.mContext = context;
	}

	/**
	 * Set this before the task finishes; onPostExecute skips the callback when no listener is set.
	 */
	public void setOnResultListern(ResultListern listern) {
		this.resultListern = listern;
	}

	@Override
	protected String doInBackground(String... params) {
		// A missing address or an empty file list gives null, the same result as a failed upload.
		if (params == null || params.length == 0 || TextUtils.isEmpty(params[0]) || paths.size() == 0) {
			return null;
		}
		String base = params[0];
		// An address with a trailing slash gets "upload" and one without gets "/upload", so both
		// end with exactly one slash before "upload".
		String uploadUrl = base.endsWith("/") ? base + "upload" : base + "/upload";
		StringBuilder urls = new StringBuilder();
		for (int i = 0; i < paths.size(); i++) {
			String url = uploadFile(uploadUrl, paths.get(i));
			if (url == null) {
				// The first failure stops the loop. Files already uploaded are not reported and
				// their addresses are dropped.
				return null;
			}
			if (urls.length() > 0) {
				urls.append(",");
			}
			urls.append(url);
			// Reports how many files have finished so far, counting from 1.
			publishProgress(i + 1);
		}
		return urls.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		if (resultListern != null) {
			resultListern.onResult(result);
		}
	}

	/** 上传一个文件，返回服务器给出的图片地址，失败为 null */
	private String uploadFile(String uploadUrl, String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		// isFile also rejects directories, not just missing paths.
		if (!file.isFile()) {
			Log.e(TAG, "文件不存在: " + path);
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			// Body order: boundary line, part headers, blank line, raw file bytes, CRLF, then the
			// closing boundary with a trailing "--".
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuilder head = new StringBuilder();
			head.append("--").append(BOUNDARY).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			head.append("Content-Type: ").append(contentType(file.getName())).append(LINE_END);
			head.append(LINE_END);
			out.write(head.toString().getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.write(LINE_END.getBytes("UTF-8"));
			out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			// Closing the output stream finishes the request body, which has to happen before
			// getResponseCode reads the reply.
			out.close();

			int code = conn.getResponseCode();
			// Only status 200 counts as success; any other 2xx status is treated as failure.
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "上传失败 " + code + ": " + path);
				return null;
			}
			String body = readAll(conn.getInputStream());
			return parseUrl(body);
		} catch (IOException e) {
			Log.e(TAG, "上传失败: " + path, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String parseUrl(String body) {
		try {
			JSONObject json = new JSONObject(body);
			// A reply with no "res" field is accepted. If "res" is there, it must be exactly "0".
			if (json.has("res") && !"0".equals(json.optString("res"))) {
				return null;
			}
			// The null fallback makes a missing field come back as null rather than a string. When
			// the top-level "url" is empty, "data.url" is tried next.
			String url = json.optString("url", null);
			if (TextUtils.isEmpty(url)) {
				JSONObject data = json.optJSONObject("data");
				if (data != null) {
					url = data.optString("url", null);
				}
			}
			return TextUtils.isEmpty(url) ? null : url;
		} catch (JSONException e) {
			Log.e(TAG, "无法解析上传结果: " + body);
			return null;
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// The reply is decoded as UTF-8 whatever charset the server declares.
		return new String(bos.toByteArray(), "UTF-8");
	}

	private static String contentType(String name) {
		// Matching on the extension ignores case. Any extension other than .png or .gif is
		// labelled image/jpeg.
		String lower = name.toLowerCase();
		if (lower.endsWith(".png")) {
			return "image/png";
		} else if (lower.endsWith(".gif")) {
			return "image/gif";
		}
		return "image/jpeg";
	}
}
