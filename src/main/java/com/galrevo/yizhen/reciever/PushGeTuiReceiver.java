/*
 * Handles broadcasts from the push service by switching on the integer action extra. A payload is
 * decoded with Gson into a PushReceiverBean and dispatched by its type to one of three handlers.
 * When AppSetting says the app is open, the handlers show badge views on MainActivity and its
 * fragments; otherwise they post a system notification. Both paths record a pending flag in
 * AppSetting. A client id is saved, then registered with the server together with the stored token
 * and uid in a Volley form POST.
 */
package com.galrevo.yizhen.reciever;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.fragment.casehistory.YizhenFragment;
import com.galrevo.yizhen.fragment.myprofile.MineFragment;
import com.galrevo.yizhen.model.PushReceiverBean;
import com.galrevo.yizhen.tools.VolleySingleton;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushGeTuiReceiver extends BroadcastReceiver {
    /**
     * Shared by all three handlers and replaced on each notification.
     */
    public static Notification mNotification;
    private VolleySingleton mVolleySingleton;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch(bundle.getInt("action")){

		// 收到透传消息
		case 10001:
			bundle.getString("taskid");
			bundle.getString("messageid");

			byte [] payload = bundle.getByteArray("payload");
			if(payload != null){

				String data = new String(payload);
				PushReceiverBean bean = GsonTools.changeGsonToBean(data, PushReceiverBean.class);
				// A null bean, or a type other than 0, 1 or 2, is dropped without any effect.
				if (bean != null) {
					if (bean.type==1) {
						pushTopicReply(bean, context);
					}else if (bean.type==2) {
						pushCounselReply(bean, context);
					}else if(bean.type==0){
						pushCommonMessage(bean, context);
					}
				}
			}
			break;

		// 收到clientid，上报给服务器
		case 10002:
            String cid = bundle.getString("clientid");
			// The cid is stored locally before the upload, so it is kept even if the request
			// fails.
			AppSetting.saveGeTuiCid(context, cid);
			String token = AppSetting.getToken(context);
			String uid = AppSetting.getUid(context);
			mVolleySingleton = VolleySingleton.getVolleySingleton(context);
			// Final so the anonymous request's getParams can return it; Volley sends it as the
			// form body.
			final Map<String ,String> params = new HashMap<String, String>();
			params.put("cid",cid);
			params.put("deviceType", "1");
			params.put("token",token);
			params.put("uid",uid);
            String url = "https://api.push-host.example/yiserver/v3/common/push/on";
			StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					try {
						JSONObject respon = new JSONObject(s);
						String status = respon.getString("res");
							// Only logs the res field; a reply that is not JSON or has no res ends
							// in a printed JSONException.
							Log.e("PushGeTuiReceiver",status);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.e("PushGeTuiReceiver", "clientid upload failed", volleyError);

				}
			}){
				@Override
				protected Map<String,String> getParams(){
					return params;
				}
				// Matches the url-encoded form body that Volley builds from getParams.
				@Override
				public String getBodyContentType(){
					return "application/x-www-form-urlencoded";
				}
			};
			mVolleySingleton.addToRequestQueue(request);

			break;

		default:
			break;
		}
	}
		/**
		 * Topic replies show the unread count as text. When the app is open, the main tab badge
		 * and the profile reply badge show amount and the plain reply counter is hidden. In both
		 * branches the pushed flag and amount are saved to AppSetting.
		 */
		private void pushTopicReply(PushReceiverBean bean,Context context) {
			int amount = bean.amount;
			if(AppSetting.getIsOpenApp(context)){
				MainActivity.tv_point.setVisibility(View.VISIBLE);
				// Concatenating with an empty string turns the int into text; setText with a bare
				// int would be read as a resource id.
				MainActivity.tv_point.setText(""+amount);
				MineFragment.tv_reply_account.setVisibility(View.GONE);
				MineFragment.tv_reply_account_point.setVisibility(View.VISIBLE);
				MineFragment.tv_reply_account_point.setText(""+amount);
				AppSetting.saveIsPush(context, true);
				AppSetting.saveAmountPush(context, amount);
			}else{
				AppSetting.saveIsPush(context, true);
				AppSetting.saveAmountPush(context, amount);
				NotificationManager mManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.app_logo2;
				// Notification id 0 is fixed, so a newer push replaces the one already shown;
				// FLAG_CANCEL_CURRENT likewise replaces any earlier PendingIntent for
				// MainActivity.
				mNotification = new Notification();
				mNotification.icon = icon;
				mNotification.tickerText = "New Message";
				mNotification.defaults |= Notification.DEFAULT_SOUND;
				// Assigned rather than or-ed, so FLAG_AUTO_CANCEL is the only flag; tapping opens
				// MainActivity and dismisses the notification.
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotification.when = System.currentTimeMillis();
				
				Intent i = new Intent(context, MainActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						0, i, PendingIntent.FLAG_CANCEL_CURRENT);
				mNotification.setLatestEventInfo(context, context.getResources()
						.getString(R.string.app_name), bean.message, pendingIntent);
				mManager.notify(0, mNotification);
			}
		}
		/**
		 * General messages show dot indicators without a count and save the message flag in either
		 * branch.
		 */
		private void pushCommonMessage(PushReceiverBean bean,Context context) {
			int amount = bean.amount;
			if(AppSetting.getIsOpenApp(context)){
				Log.e("PushReceiverBean",bean.toString());
				MainActivity.iv_point.setVisibility(View.VISIBLE);
				YizhenFragment.iv_message_point.setVisibility(View.VISIBLE);
				AppSetting.saveIsMessagePush(context, true);
			}else{
				AppSetting.saveIsMessagePush(context, true);
				Log.e("data",bean.toString());
				NotificationManager mManager = (NotificationManager) context
						.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.app_logo2;
				mNotification = new Notification();
				mNotification.icon = icon;
				mNotification.tickerText = "New Message";
				mNotification.defaults |= Notification.DEFAULT_SOUND;
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotification.when = System.currentTimeMillis();
				
				Intent i = new Intent(context, MainActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						0, i, PendingIntent.FLAG_CANCEL_CURRENT);
				mNotification.setLatestEventInfo(context, context.getResources()
						.getString(R.string.app_name), bean.message, pendingIntent);
				// This uses the same id 0 as the other handlers, so any new push notification
				// replaces whichever one is showing.
				mManager.notify(0, mNotification);
			}
		}

		/**
		 * Counsel replies follow pushCommonMessage but use the fragment's other dot and the
		 * counsel flag.
		 */
		private void pushCounselReply(PushReceiverBean bean,Context context){
			int amount = bean.amount;
			if(AppSetting.getIsOpenApp(context)){
				Log.e("PushReceiverBean",bean.toString());
				MainActivity.iv_point.setVisibility(View.VISIBLE);
				YizhenFragment.iv_point.setVisibility(View.VISIBLE);
				AppSetting.saveIsCounselPush(context, true);
			}else{
				AppSetting.saveIsCounselPush(context, true);
				AppSetting.getIsCounselPush(context);
				Log.e("data",bean.toString());
				NotificationManager mManager = (NotificationManager) context
						.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.app_logo2;
				mNotification = new Notification();
				mNotification.icon = icon;
				mNotification.tickerText = "New Message";
				mNotification.defaults |= Notification.DEFAULT_SOUND;
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotification.when = System.currentTimeMillis();
				
				Intent i = new Intent(context, MainActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						0, i, PendingIntent.FLAG_CANCEL_CURRENT);
				mNotification.setLatestEventInfo(context, context.getResources()
						.getString(R.string.app_name), bean.message, pendingIntent);
				mManager.notify(0, mNotification);
			}
			} 

		}
