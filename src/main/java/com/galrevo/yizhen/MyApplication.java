/*
 * Sets up process-wide services when the app starts: crash reporting, a shared key-value store,
 * and push message handling. Each push carries a JSON custom field that is parsed into
 * NotificationEntity, and its type decides what happens. Tapping a notification opens the screen
 * mapped to that type. An arriving notification can mark cached API data for refresh, be hidden
 * while chat is open (through the inchat entry in the store), or be shown as a toast. Other
 * components read and write the store through getData and setData.
 */
package com.galrevo.yizhen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.galrevo.yizhen.capture.CaptureSelectMainActivity;
import com.galrevo.yizhen.chat.ChatActivity;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.discuss.DiscussNotificationActivity;
import com.galrevo.yizhen.discuss.ThreadActivity;
import com.galrevo.yizhen.myltr.BasicInfoMainActivity;
import com.galrevo.yizhen.myltr.LTRListActivity;
import com.galrevo.yizhen.myltr.LTRTimelineActivity;
import com.galrevo.yizhen.myltr.MedHisMainActivity;
import com.galrevo.yizhen.related.CaseDiscussActivity;
import com.galrevo.yizhen.related.RelatedMainActivity;
import com.galrevo.yizhen.util.APICache;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.json.JSONObject;

/**
 * Crash reports are sent as JSON by HTTP PUT with basic auth and include the app and user
 * shared-preference files.
 */
@ReportsCrashes(
		formKey = "",
		formUri = "http://acra.reports.example/acra-yizhen/_design/acra-storage/_update/report",
		reportType = HttpSender.Type.JSON,
		httpMethod = HttpSender.Method.PUT,
		formUriBasicAuthLogin="ACRA_LOGIN_PLACEHOLDER",
		formUriBasicAuthPassword="ACRA_PASSWORD_PLACEHOLDER",
		additionalSharedPreferences = {"app","user"}	
		)
public class MyApplication extends Application {
	// Lives as long as the process. It is created in onCreate, so getData and setData depend on
	// that having run.
	private Map<String,Object> dataStore;
	private PushAgent mPushAgent;
	public Object getData(String key){
		return dataStore.get(key);
	}
	public void setData(String key,Object value){
		dataStore.put(key, value);
	}
	@Override
	public void onCreate(){
		super.onCreate();
		ACRA.init(this);
		// Pending reports from earlier runs are checked at start.
		ACRA.getErrorReporter().checkReportsOnApplicationStart();
		ACRA.getErrorReporter().putCustomData("appname", "yizhen");
		
		dataStore = new HashMap<String,Object>();		
		
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);
		
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// Malformed JSON or any other exception is printed and swallowed, so the tap then
				// opens nothing.
				try {
					NotificationEntity ne = (NotificationEntity) MyJSONParser.populateObjectFromJSON(NotificationEntity.class, new JSONObject(msg.custom));
					Intent it = null;
			        // Types map to screens: 0 the list, 1 the timeline, 3 chat, 11, 20 and 24 the
			        // related screen, 13 to 15 the discussion screens, 21 capture, 22 medical
			        // history and 23 basic info. Any other type opens nothing.
			        switch(ne.type){
			        case 0:
			        	it = new Intent(context,LTRListActivity.class);
			        	break;
			        case 1:
			        	it = new Intent(context,LTRTimelineActivity.class);
			        	break;
			        case 3:
			        	it = new Intent(context,ChatActivity.class);
			        	break;
			        case 11:
			        case 20:
			        case 24:
			        	it = new Intent(context,RelatedMainActivity.class);
			        	break;
			        case 13:
			        	it = new Intent(context,DiscussNotificationActivity.class);
			        	break;
			        case 14:
			        	it = new Intent(context,ThreadActivity.class);
			        	break;
			        case 15:
			        	it = new Intent(context,CaseDiscussActivity.class);
			        	break;
			        case 21:
			        	it = new Intent(context,CaptureSelectMainActivity.class);
			        	break;
			        case 23:
			        	it = new Intent(context,BasicInfoMainActivity.class);
			        	break;
			        case 22:
			        	it = new Intent(context,MedHisMainActivity.class);
			        	break;
		        	default:
			        }
			        if (it != null) {
			        	// NEW_TASK is required because the context here is not an Activity.
			        	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        	context.startActivity(it);
			        }
				}catch (Exception e) {e.printStackTrace();} 
			}
		};
                                         
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		
		UmengMessageHandler messageHandler = new UmengMessageHandler(){
		    @Override
		    public void dealWithCustomMessage(final Context context, final UMessage msg) {
		    	new Handler(getMainLooper()).post(new Runnable() {
	                
		            @Override
		            public void run() {
		            }
		        });			    	
		    }
		    // Decides whether and how an arriving notification is shown: calling super shows the
		    // default notification, and returning early hides it.
		    @Override
		    public void dealWithNotificationMessage(final Context context, final UMessage msg) {
		        try {
		        	NotificationEntity ne = (NotificationEntity) MyJSONParser.populateObjectFromJSON(NotificationEntity.class, new JSONObject(msg.custom));
		        	switch (ne.type) {
		        	case 3:
		        		// Chat notifications are hidden while the inchat entry in the shared store
		        		// is true; if it is missing or false, they are shown.
		        		MyApplication app = (MyApplication) context.getApplicationContext();
		        		Boolean inchat = (Boolean)app.getData("inchat");
		        		if (inchat != null && inchat.booleanValue()){
		        			return;
		        		}
		        		super.dealWithNotificationMessage(context, msg);
		        		return;
		        	// Example: type 10 marks timeline, falls through to mark relative, then breaks
		        	// and shows the notification; type 20 marks only relative.
		        	case 0:
		        	case 10:
		        		APICache.setNeedRefresh(context, "timeline");
		        		// falls through: these types also refresh "relative"
		        	case 11:
		        	case 20:
		        	case 24:
		        		APICache.setNeedRefresh(context, "relative");
		        		break;
		        	case 9999:
		            	// Type 9999 shows its raw custom text as a toast on the main thread
		            	// instead of a notification.
		            	new Handler(getMainLooper()).post(new Runnable() {
		                    
		                    @Override
		                    public void run() {
		                    	Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
		                    	System.out.println("recv msg custom="+msg.custom);
		                    }
		                });
		            	return;
		        	default:
		        		break;
		        	}
		        	super.dealWithNotificationMessage(context, msg);
		        } catch (Exception e) {
		        	e.printStackTrace();
		        	super.dealWithNotificationMessage(context, msg);
		        }
		    }
		};
		 
		mPushAgent.setMessageHandler(messageHandler);
	}
}
