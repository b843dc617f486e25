/*
 * Wraps ThirdPartyAPIFunction with a progress dialog and toasts: the dialog is shown in
 * onPreExecute and dismissed in whichever callback runs, and failures or res 15 replies produce
 * short toasts. println calls log each outcome to standard output. Setting isCancelled to true
 * before the reply suppresses dismissal, toasts and the token check.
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

public class ThirdPartyBGTask  extends ThirdPartyAPIFunction{
	
	/**
	 * Set by the first constructor to a fixed default and by the third when non-null; the second
	 * leaves it null, so "NODATA" failures and res 15 replies show nothing.
	 */
	private String nodataMsg = null;
	private int loadingResId = -1;
	private Activity activity;
	private DialogFragment dialog;
	public boolean isCancelled;

	/**
	 * isPost selects POST or GET in the superclass, and the activity also serves as the HTTP
	 * task's context.
	 */
	public ThirdPartyBGTask(boolean isPost,Map<String, Object> ps,String url,
			Activity activity) {
		super(activity,isPost, ps,url);
		this.nodataMsg = "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u3002";
		this.activity = activity;
		if (activity != null) {
			dialog = ProgressDialog.newInstance(loadingResId);
		}
		this.isCancelled = false;
	}

	public ThirdPartyBGTask(boolean isPost,Map<String, Object> ps,
			String url,Activity activity, int loadingResId) {
		super(activity,isPost, ps,url);
		this.loadingResId = loadingResId;
		this.activity = activity;
		if (activity != null) {
			dialog = ProgressDialog.newInstance(loadingResId);
		}
		this.isCancelled = false;
	}

	public ThirdPartyBGTask(boolean isPost,Map<String, Object> ps, String url,
			Activity activity, String nodataMsg) {
		super(activity,isPost, ps, url);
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
		if (dialog != null && activity != null
				&& activity instanceof FragmentActivity) {
			((FragmentActivity) activity).getSupportFragmentManager()
					.beginTransaction().commitAllowingStateLoss();
			dialog.show(((FragmentActivity) activity)
					.getSupportFragmentManager().beginTransaction(), "bgtask");
		}
	}

	@Override
	public void onSuccess(ThirdPartyAPIFunction api, Object resObj) {
		System.out.println("succ");
		if (this.isCancelled == false) {
			// Dismissal here is guarded by isAdded, so a dialog never attached to a fragment
			// manager is left alone.
			if (dialog != null && dialog.isAdded()) {
				dialog.dismiss();
			}
			// The cast holds for calls from ThirdPartyAPIFunction.onPostExecute, which passes the
			// parsed JSONObject.
			JSONObject jobj = (JSONObject) resObj;
			
			if (jobj.has("res") && jobj.optInt("res", 0) == 15 && activity!=null &&nodataMsg != null)
				Toast.makeText(activity, nodataMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFail(ThirdPartyAPIFunction api, String errMsg) {
		System.out.println("fail,"+errMsg);
		if (this.isCancelled == false) {
			try{
			// Dismiss is attempted whenever a dialog exists, and any exception it throws is
			// ignored so the toasts still run.
			if (dialog != null) {
				dialog.dismiss();
			}}catch(Exception e){}
			if (activity != null) {
				// A res 49 reply arrives here as "updateToken", so it is toasted as that text
				// before the token check below.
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
