/*
 * Runs one request as an AsyncTask, in this order. Parameters are collected into an
 * insertion-ordered map before execute. onPreExecute then reads the client-type switch on the main
 * thread. doInBackground adds credentials and sends through the subclass's sendRequest. Finally,
 * onPostExecute turns the result into one deliverSuccess or deliverFail call on the main thread.
 * Transport errors, non-2xx statuses and unreadable JSON all end in deliverFail with display text;
 * otherwise the res code decides. The static helpers below do form encoding, the HTTP exchange and
 * error-text lookup for the three request classes.
 */
package com.galrevo.yizhen.client;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrevo.yizhen.ImApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧版接口请求（{@link APIFunction}、{@link APIFunctionPostFile}、{@link APIFunctionPut}）的共同部分：
 * 参数表；在后台线程里给参数带上 uid、token（和 clienttype），向 APIManager.shared().getURL(path)
 * 发出请求；把 {res, ...} 形式的回答交给各自的 onSuccess / onFail。
 * 怎样发送、哪些 res 算成功、是否带 clienttype 由子类决定。
 */
abstract class APIRequest extends AsyncTask<Void, Void, String> {

	static final String NET_ERROR = "网络连接失败，请稍后再试";
	/**
	 * Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
	 */
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	protected Context ctx;
	protected String path;
	protected Map<String, Object> params;
	/**
	 * Starts as true and is replaced with ImApp.addClientType each time the task starts.
	 */
	private boolean addClientType = true;
	private final String logTag;
	private final String logAction;

	/**
	 * logTag、logAction 用于请求失败时的日志：logAction + " " + 地址 + " failed: " + 异常
	 */
	APIRequest(Context ctx, String path, Map<String, Object> ps,
			String logTag, String logAction) {
		super();
		this.ctx = ctx;
		this.path = path;
		// Copies the caller's map, so later changes to that map do not reach this request. The
		// LinkedHashMap keeps parameters in the order they are sent.
		this.params = new LinkedHashMap<String, Object>();
		if (ps != null) {
			this.params.putAll(ps);
		}
		this.logTag = logTag;
		this.logAction = logAction;
	}

	/**
	 * 在 execute() 之前调用；值为 null 的参数不发送
	 */
	public void setParam(String key, String value) {
		params.put(key, value);
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// 在主线程读取，调用方会在回调里把它改回来
		addClientType = ImApp.addClientType;
	}

	@Override
	protected String doInBackground(Void... v) {
		// Works on a copy, so the credential and clienttype entries are added for this send only
		// and params stays as the caller set it.
		Map<String, Object> ps = new LinkedHashMap<String, Object>(params);
		APIManager.shared().addAuthParams(ps);
		// clienttype=1 needs three conditions: the global switch is on, the subclass agrees, and
		// the caller gave no clienttype.
		if (addClientType && wantsClientType() && !ps.containsKey("clienttype")) {
			ps.put("clienttype", "1");
		}
		String url = APIManager.shared().getURL(path);
		try {
			return sendRequest(url, ps);
		} catch (IOException e) {
			Log.w(logTag, logAction + " " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * ImApp.addClientType 为 true 且参数里没有 clienttype 时，是否加上 clienttype=1
	 */
	abstract boolean wantsClientType();

	/**
	 * 在后台线程里发出请求（ps 已带上凭证），返回回答的正文
	 */
	abstract String sendRequest(String url, Map<String, Object> ps)
			throws IOException;

	/**
	 * 哪些 res 交给 onSuccess；默认只有 0
	 */
	boolean acceptsCode(int code) {
		return code == 0;
	}

	/**
	 * 调用子类的 onSuccess(this, jobj)
	 */
	abstract void deliverSuccess(JSONObject jobj);

	/**
	 * 调用子类的 onFail(this, errMsg)
	 */
	abstract void deliverFail(String errMsg);

	/**
	 * Runs on the main thread, so onSuccess and onFail implementations may update views.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			deliverFail(NET_ERROR);
			return;
		}
		JSONObject jobj = parse(result);
		if (jobj == null) {
			deliverFail("服务器返回的数据有误");
			return;
		}
		// For example, {"res":"14"} gives 14. With the default acceptsCode this goes to onFail as
		// "NODATA".
		int code = resCode(jobj);
		if (acceptsCode(code)) {
			deliverSuccess(jobj);
		} else {
			deliverFail(errorMessage(code, jobj));
		}
	}

	// ---------------- 供本包的请求类共用 ----------------

	static JSONObject parse(String result) {
		try {
			// Surrounding whitespace is trimmed first. A body that is not a JSON object gives
			// null.
			return new JSONObject(result.trim());
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 读出 res（字符串或数字）；没有 res 字段的回答当作成功，无法识别的当作服务器错误
	 */
	static int resCode(JSONObject jobj) {
		if (!jobj.has("res")) {
			return 0;
		}
		Object res = jobj.opt("res");
		// A numeric res is truncated, so 15.0 counts as 15. Text such as " 49 " is parsed after
		// trimming, and anything that cannot be parsed becomes 2.
		if (res instanceof Number) {
			return ((Number) res).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(res).trim());
		} catch (NumberFormatException e) {
			return 2;
		}
	}

	static String errorMessage(int code, JSONObject jobj) {
		// The fixed codes are checked before the server's msg, so 49 always yields "updateToken",
		// whatever msg says.
		if (code == 14) {
			return "NODATA";
		}
		if (code == 49) {
			return "updateToken";
		}
		if (code == 102) {
			return "登录已失效，请重新登录";
		}
		String msg = jobj.optString("msg", null);
		// The server's text is used when present. An empty string and the literal "null" are
		// ignored.
		if (msg != null && msg.length() > 0 && !"null".equals(msg)) {
			return msg;
		}
		ReturnResultold[] all = ReturnResultold.values();
		// With no message, the code is used as an ordinal into ReturnResultold. A constant whose
		// name starts with ERR_ is not used; any other is shown with trailing digits removed.
		// Codes of 0 or below, or past the last constant, fall through to the generic text with
		// the number.
		if (code > 0 && code < all.length) {
			String name = all[code].name();
			if (!name.startsWith("ERR_")) {
				return name.replaceAll("[0-9]+$", "");
			}
		}
		return "操作失败（" + code + "）";
	}

	static String formEncode(Map<String, Object> ps) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : ps.entrySet()) {
			// Null keys and null values are dropped, and both sides are URL-encoded in map order.
			// For example, {page: 2, q: "a b"} gives "page=2&q=a+b".
			if (e.getKey() == null || e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(APIManager.encode(e.getKey())).append('=')
					.append(APIManager.encode(e.getValue().toString()));
		}
		return sb.toString();
	}

	/**
	 * 发出请求并以 UTF-8 读回正文；状态码不是 2xx 时抛出 IOException
	 */
	static String httpRequest(String method, String url, String contentType,
			byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			// A null body means no output stream is opened, which is how GET requests go out. A
			// zero-length body still opens one, with length 0.
			if (body != null) {
				conn.setDoOutput(true);
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				// Fixed-length streaming sends Content-Length first and writes the body directly.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int status = conn.getResponseCode();
			// A 500 response, for example, throws here, so its body is never read or shown.
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " " + url);
			}
			return readAll(conn.getInputStream());
		} finally {
			// Runs after success and after failure alike, so the connection is always released.
			conn.disconnect();
		}
	}

	static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			// All bytes are collected first and decoded once, so a UTF-8 character split across
			// two 8 KB reads still decodes correctly.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
