/*
 * Runs a PUT request through APIFunctionPut while showing a progress dialog over the given
 * activity, then reacts to the outcome on the UI thread. Constructors capture the activity, an
 * optional no-data message and a loading resource id; onPreExecute shows the dialog, and onSuccess
 * or onFail dismiss it and may show a toast. Both callbacks do nothing while isCancelled is true,
 * so setting it before the reply arrives suppresses all UI feedback.
 */
package com.galrevo.yizhen.client;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.ProgressDialog;

import java.util.Map;

import org.json.JSONObject;

public class BGPutTask extends APIFunctionPut {
	
	/**
	 * Stays null unless a constructor sets it; the second constructor uses a fixed default and the
	 * third never sets it, so tasks built with the third get no no-data toast.
	 */
	private String nodataMsg = null;
	/**
	 * Passed to ProgressDialog.newInstance; only the third constructor replaces the default of -1.
	 */
	private int loadingResId = -1;
	private Activity activity;
	private DialogFragment dialog;
	public boolean isCancelled;

	public BGPutTask(Boolean isManualUrl, Boolean isStringEntity,String url,
			Activity activity, String nodataMsg, JSONObject jobj) {
		super(activity, isManualUrl, isStringEntity,url,jobj);
		if (nodataMsg != null)
			this.nodataMsg = nodataMsg;
		this.activity = activity;
		if (activity != null) {
			// A dialog is created only when an activity is given, so a null activity means no
			// dialog and no toasts.
			dialog = ProgressDialog.newInstance(loadingResId);
		}
		this.isCancelled = false;
	}
	public BGPutTask(Map<String, Object> ps,String url,
			Activity activity) {
		super(activity, ps,url);
		this.nodataMsg = "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u3002";
		this.activity = activity;
		if (activity != null) {
			dialog = ProgressDialog.newInstance(loadingResId);
		}
		this.isCancelled = false;
	}

	public BGPutTask(Map<String, Object> ps,
			String url,Activity activity, int loadingResId) {
		super(activity, ps,url);
		this.loadingResId = loadingResId;
		this.activity = activity;
		if (activity != null) {
			dialog = ProgressDialog.newInstance(loadingResId);
		}
		this.isCancelled = false;
	}

	public BGPutTask(Map<String, Object> ps, String url,
			Activity activity, String nodataMsg) {
		super(activity, ps,url);
		if (nodataMsg != null)
			this.nodataMsg = nodataMsg;
		this.activity = activity;
		if (activity != null) {
			dialog = ProgressDialog.newInstance(loadingResId);
		}
		this.isCancelled = false;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// Showing needs a FragmentActivity's support fragment manager, so a plain Activity gets no
		// visible dialog even though one was created; the dialog is added under the tag "bgtask".
		if (dialog != null && activity != null
				&& activity instanceof FragmentActivity) {
			((FragmentActivity) activity).getSupportFragmentManager()
					.beginTransaction().commitAllowingStateLoss();
			dialog.show(((FragmentActivity) activity)
					.getSupportFragmentManager().beginTransaction(), "bgtask");
		}
	}

	@Override
	public void onSuccess(APIFunctionPut api, Object resObj) {
		if (this.isCancelled == false) {
			if (dialog != null) {
				if (dialog.isVisible())
					dialog.dismiss();
			}
			// Assumes the response object is a JSONObject; any other type throws
			// ClassCastException here.
			JSONObject jobj = (JSONObject) resObj;
			// Example: a reply {"res":15} on a task built by the second constructor shows its
			// default message, while {"res":0} shows nothing.
			if (jobj.has("res") && jobj.optInt("res", 0) == 15 && activity!=null &&nodataMsg != null)
				Toast.makeText(activity, nodataMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFail(APIFunctionPut api, String errMsg) {
		if (this.isCancelled == false) {
			// Dismissal errors are swallowed so the toast and token check below still run.
			try{
			if (dialog != null) {
				if (dialog.isVisible())
					dialog.dismiss();
			}}catch(Exception e){}
			if (activity != null) {
				// "NODATA" maps to the no-data message, skipped when null; any other errMsg,
				// including "updateToken", is shown as it is.
				if ("NODATA".equals(errMsg)) {
					if (nodataMsg != null)
						Toast.makeText(activity, nodataMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
				}

			}
			if(errMsg!=null&&errMsg.contains("updateToken")){
				// result is not used
				AppSetting.getWeiCode(ImApp.getContext()).equals("default");
			}
		}
	}
}
