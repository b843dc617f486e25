/*
 * Performs one HTTP GET or POST on a background thread with AndroidHttpClient and turns the reply
 * into callbacks on the UI thread. The constructor converts a parameter map into name-value pairs,
 * setParam can append more, and doInBackground hands the list to APIManager to build the request
 * URL. onPostExecute parses the body as JSON and routes it: res 49 becomes onFail with
 * "updateToken", other JSON goes to onSuccess, and a missing or unparsable body goes to onFail.
 * Subclasses must implement onSuccess; onFail does nothing by default.
 */
package com.galrevo.yizhen.client;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract  class ThirdPartyAPIFunction extends AsyncTask<Void, Void, String> {
	/**
	 * Filled the same way for GET and POST; each map value is converted with toString, so a null
	 * value throws NullPointerException in the constructor.
	 */
	List<NameValuePair> postParameters ;
	private boolean isPost;
	private String aurl;
	protected Context ctx;
	private JSONObject jobj;
	public ThirdPartyAPIFunction(Context ctx, boolean isPost,Map<String, Object> ps,
			String url) {
		super();
		this.ctx = ctx;
		this.isPost = isPost;
		if (this.isPost) {
			postParameters = new ArrayList<NameValuePair>();
			if (ps != null) {
				for (String key : ps.keySet()) {
					postParameters.add(new BasicNameValuePair(key, ps.get(key)
							.toString()));
				}
			}
		}else{
			postParameters = new ArrayList<NameValuePair>();
			if (ps != null) {
				for (String key : ps.keySet()) {
					postParameters.add(new BasicNameValuePair(key, ps.get(key)
							.toString()));
				}
			}
		}
		aurl = url;
	}
	/**
	 * Only affects the request if called before execute, because the list is read in
	 * doInBackground.
	 */
	public void setParam(String key,String value){
		postParameters.add(new BasicNameValuePair(key,value));
	}
	@Override
	protected String doInBackground(Void... params) {
		HttpResponse response;
		String responseString = null;
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("android");
		try {
			HttpRequestBase req;
			if (this.isPost) {
				// Both branches send the URL that addOtherInfo builds from the stored URL and the
				// parameter list; they differ only in the request method.
				aurl = APIManager.shared().addOtherInfo(aurl,postParameters);
				HttpPost httppost = new HttpPost(aurl);
				req = httppost;
			} else {
				aurl =APIManager.shared().addOtherInfo(aurl,postParameters);
				HttpGet hg = new HttpGet(aurl);
				req = hg;
			}
			response = httpclient.execute(req);
			StatusLine statusLine = response.getStatusLine();
			// Any status other than 200 throws an IOException, which is logged, so the task
			// returns null.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				// toString decodes the bytes with the platform default charset.
				responseString = out.toString();
			} else {
				// Closes the connection.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the caught exceptions.
			httpclient.close();
		}
		// Null whenever an exception was caught, so onPostExecute reports failure with a null
		// message.
		return responseString;

	}
	public abstract void onSuccess(ThirdPartyAPIFunction api, Object resObj);
	public void onFail(ThirdPartyAPIFunction ThirdPartyAPIFunction,
			String fail) {
		
	}
	
	@Override
	protected void onPostExecute(String result) {
		System.out.println("on postexec,result=" + result);
		super.onPostExecute(result);
		// Example: body {"res":49} calls onFail with "updateToken", {"res":0} calls onSuccess, and
		// "abc" fails to parse and falls through to onFail("abc").
		if (result != null) {
			try {
				JSONObject jobj = new JSONObject(result);
				// A non-numeric res makes getInt throw JSONException, which also ends in onFail
				// with the raw body.
				if (jobj.has("res")
						&& jobj.getInt("res") == 49) {
					onFail(ThirdPartyAPIFunction.this,"updateToken");
				} else {
					onSuccess(ThirdPartyAPIFunction.this, jobj);
				}
				// Returning here keeps the onFail below from also running after a parsed reply.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		onFail(ThirdPartyAPIFunction.this, result);
	}

}
