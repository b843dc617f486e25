package com.galrevo.yizhen.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

/**
 * An HTTP answer of the stand-in: status, content type and body. JSON answers always carry
 * charset=UTF-8, because Volley's StringRequest falls back to ISO-8859-1 without it.
 */
public class Answer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public final int status;
	public final String contentType;
	public final byte[] body;

	public Answer(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** {"res":"0"} */
	public static Answer ok() {
		return json(envelope("0", null));
	}

	/** {"res":"0","data":data} */
	public static Answer ok(JsonElement data) {
		JsonObject o = envelope("0", null);
		if (data != null) {
			o.add("data", data);
		}
		return json(o);
	}

	/** {"res":"0","data":"text"} */
	public static Answer ok(String data) {
		JsonObject o = envelope("0", null);
		o.addProperty("data", data);
		return json(o);
	}

	/** {"res":"0","data":true|false} */
	public static Answer ok(boolean data) {
		JsonObject o = envelope("0", null);
		o.addProperty("data", data);
		return json(o);
	}

	/** {"res":res,"msg":msg} */
	public static Answer error(String res, String msg) {
		return json(envelope(res, msg));
	}

	public static JsonObject envelope(String res, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("res", res);
		if (msg != null) {
			o.addProperty("msg", msg);
		}
		return o;
	}

	public static Answer json(JsonElement e) {
		return json(200, e);
	}

	public static Answer json(int status, JsonElement e) {
		return new Answer(status, "application/json;charset=UTF-8", utf8(GSON.toJson(e)));
	}

	public static Answer bytes(String contentType, byte[] body) {
		return new Answer(200, contentType, body);
	}

	static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
