/*
 * Base class for fragments that splits view creation into initView and data setup into initData.
 * It also sends HTTP requests through a shared Volley queue. onCreate must run before any other
 * member, since it captures the host activity as the context used for toasts, dialogs and intents,
 * and gets the request queue holder. Each request helper parses the reply as JSON and checks
 * "res". A value of "102" clears the stored token and uid, pops every activity and opens
 * LoginActivity. Any other value goes to the caller's callback, and a body that cannot be parsed
 * reaches the callback as a VolleyError.
 */
package com.galrevo.yizhen.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.util.AppSetting;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment父类
 * 
 */
public abstract class MyBaseFragment extends Fragment {

	/**
	 * Set in onCreate; every helper below uses it, so none of them may be called before onCreate.
	 */
	private Context myContext;
	public VolleySingleton mVolleySingleton;
	/**
	 * Holds the loading dialog of the latest httpGet call that shows one; each call overwrites it,
	 * and listeners dismiss their own captured copy.
	 */
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext = getActivity();
		mVolleySingleton = VolleySingleton.getVolleySingleton(getActivity().getApplicationContext());
	}

	/**
	 * 获取布局的抽象方法
	 * 
	 * @param inflater
	 *            布局加载器
	 * @return 布局对象
	 */
	public abstract View initView(LayoutInflater inflater);

	/**
	 * 这里运用Fragment执行完成oncreate就执行的方法，与Activity不一样
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Whatever initView returns becomes this fragment's root view; container and saved state
		// are not passed on.
		View view = initView(inflater);
		return view;
	}

	// 初始化方法
	public abstract void initData();

	/**
	 * 初始化方法，当Activity加载完成，就执行这个方法
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData runs after onCreateView, so subclasses can use views built in initView.
		initData();
	}

	/**
	 * A null or empty url does nothing, so the callback is never called; params become the form
	 * body through getParams.
	 */
	public void httpPost(final String url, final Map<String, String> params, final RequestCallBack callback) {
		if (!TextUtils.isEmpty(url)) {
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					// 获取res如果为102代表需要重新登陆
					try {
						JSONObject json = new JSONObject(s);
						String res = json.getString("res");
						// On session expiry the callback gets neither a response nor an error, so
						// callers must not wait for one.
						if ("102".equals(res)) {
							Log.e("test", "url:" + url);
							// Only the parameter names are logged, not their values.
							for (Map.Entry<String, String> entry : params.entrySet()) {
								Log.e("test", entry.getKey());
							}
							Toast.makeText(myContext, "登陆过期，请你重新登录", Toast.LENGTH_SHORT).show();
							// 重新登陆
							AppSetting.saveToken(myContext, "");
							AppSetting.saveUid(myContext, "");
							ActivityManager.getInstance().popAllActivityFromStack();
							Intent intent = new Intent(myContext, LoginActivity.class);
							myContext.startActivity(intent);
						} else {
							callback.onResponse(s);
						}
					} catch (JSONException e) {
						// A body that is not JSON, or has no "res" key, throws here and is passed
						// on as a VolleyError wrapping that exception.
						e.printStackTrace();
						callback.onErrorResponse(new VolleyError(e));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					callback.onErrorResponse(volleyError);

				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Returns the caller's own map, so changing it before the request is sent
					// changes the body.
					return params;
				}
			};
			mVolleySingleton.addToRequestQueue(stringRequest);
		}

	}

	/**
	 * Same expiry and error handling as httpPost, but with no body; the url must already hold any
	 * query.
	 */
	public void httpGet(final String url, final RequestCallBack callback) {
		if (!TextUtils.isEmpty(url)) {
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					// 获取res如果为102代表需要重新登陆
					try {
						JSONObject json = new JSONObject(s);
						String res = json.getString("res");
						if ("102".equals(res)) {
							Log.e("test", "url:" + url);
							Toast.makeText(myContext, "登陆过期，请你重新登录", Toast.LENGTH_SHORT).show();
							// 重新登陆
							AppSetting.saveToken(myContext, "");
							AppSetting.saveUid(myContext, "");
							ActivityManager.getInstance().popAllActivityFromStack();
							Intent intent = new Intent(myContext, LoginActivity.class);
							myContext.startActivity(intent);
						} else {
							callback.onResponse(s);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onErrorResponse(new VolleyError(e));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					callback.onErrorResponse(volleyError);
				}
			});
			mVolleySingleton.addToRequestQueue(stringRequest);
		}

	}

	/**
	 * Always shows a loading dialog that cannot be cancelled, whatever isShow is. Both listeners
	 * dismiss it first, so it closes on success, on expiry and on error.
	 */
	public void httpGet(final String url, final RequestCallBack callback, boolean isShow) {
		if (!TextUtils.isEmpty(url)) {
			final Dialog loadingDialog = new Dialog(myContext, R.style.dialog);
			dialog = loadingDialog;
			dialog.setCancelable(false);
			View view = View.inflate(myContext, R.layout.loading, null);
			dialog.setContentView(view);
			dialog.show();
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					// 获取res如果为102代表需要重新登陆
					loadingDialog.dismiss();
					try {
						JSONObject json = new JSONObject(s);
						String res = json.getString("res");
						if ("102".equals(res)) {
							Log.e("test", "url:" + url);
							Toast.makeText(myContext, "登陆过期，请你重新登录", Toast.LENGTH_SHORT).show();
							// 重新登陆
							AppSetting.saveToken(myContext, "");
							AppSetting.saveUid(myContext, "");
							ActivityManager.getInstance().popAllActivityFromStack();
							Intent intent = new Intent(myContext, LoginActivity.class);
							myContext.startActivity(intent);
						} else {
							callback.onResponse(s);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onErrorResponse(new VolleyError(e));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					loadingDialog.dismiss();
					callback.onErrorResponse(volleyError);
				}
			});
			mVolleySingleton.addToRequestQueue(stringRequest);
		}
	}

	public void httpGet(final String url, final Map<String, String> params, final RequestCallBack callback) {
		if (!TextUtils.isEmpty(url)) {
			boolean isContain = false;
			String fullUrl = url + "?";
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (!isContain) {
					// Only values are passed through APIManager.encode; keys go in as they are.
					fullUrl += entry.getKey() + "=" + APIManager.encode(String.valueOf(entry.getValue()));
					isContain = true;
				} else {
					fullUrl = fullUrl + "&" + entry.getKey() + "=" + APIManager.encode(String.valueOf(entry.getValue()));
				}
			}
			final String requestUrl = fullUrl;
			StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							// 获取res如果为102代表需要重新登陆
							try {
								JSONObject json = new JSONObject(s);
								String res = json.getString("res");
								if ("102".equals(res)) {
									// Logs the full query URL, which includes the encoded values.
									Log.e("test", "url:" + requestUrl);
									for (Map.Entry<String, String> entry : params.entrySet()) {
										Log.e("test", entry.getKey());
									}

									Toast.makeText(myContext, "登陆过期，请你重新登录", Toast.LENGTH_SHORT).show();
									// 重新登陆
									AppSetting.saveToken(myContext, "");
									AppSetting.saveUid(myContext, "");
									ActivityManager.getInstance().popAllActivityFromStack();
									Intent intent = new Intent(myContext, LoginActivity.class);
									myContext.startActivity(intent);
								} else {
									callback.onResponse(s);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								callback.onErrorResponse(new VolleyError(e));
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					callback.onErrorResponse(volleyError);
				}
			});
			mVolleySingleton.addToRequestQueue(stringRequest);
		}
	}

	public void startActivity(Class<? extends Activity> cls) {

		// Starts the given activity from this fragment with a plain intent and no extras.
		Intent intent = new Intent(myContext, cls);

		startActivity(intent);
	}

	/**
	 * 重新登陆
	 */
	private void auth() {
		// Re-sends the stored login name and password as a POST form; the reply is handled by log,
		// and errors are only logged.
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("loginName", AppSetting.getLoginName(myContext));
		pairs.put("password", AppSetting.getPassword(myContext));
		httpPost("https://api.company.example/yiserver/v3/common/login", pairs, new RequestCallBack() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("LoginActivity", volleyError.toString());
			}

			@Override
			public void onResponse(String s) {
				log(s);
			}
		});
	}

	private void log(String data) {
		// The raw reply is shown as a toast before it is parsed.
		Toast.makeText(this.myContext, data, Toast.LENGTH_SHORT).show();
		try {
			JSONObject json = new JSONObject(data);
			String res = json.getString("res");
			// Only "0" counts as success; it saves the new uid and token and hands them to
			// APIManager together with the stored password.
			if ("0".equals(res)) {
				json = json.getJSONObject("data");
				String uid = json.getString("uid");
				String token = json.getString("token");
				// 保存用户数据
				AppSetting.saveUid(myContext, uid);
				AppSetting.saveToken(myContext, token);
				// 配置系统参数
				APIManager.shared().setCredential(uid, token, AppSetting.getPassword(myContext));
			} else {
				Log.e("LoginActivity", res);
			}
		} catch (JSONException e) {
			// A bad reply is only printed, so the stored credentials stay as they were.
			e.printStackTrace();
		}
	}
}
