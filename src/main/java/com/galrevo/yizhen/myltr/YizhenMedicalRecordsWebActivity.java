/*
 * Shows the medication-history chart in a WebView and lets the user share or copy its link. When
 * opened with the isTopic extra, the share button returns result 1000 and closes; otherwise it
 * opens a bottom popup whose entries share to a WeChat chat or timeline, or copy the link. Each of
 * these actions first fetches the share link from the server with uid and token, then acts in the
 * response callback. A one-time hint overlay depends on a stored first-visit flag, and the static
 * isFromMed flag makes onStart load the chart again.
 */
package com.galrevo.yizhen.myltr;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.UtilTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.json.JSONException;
import org.json.JSONObject;

public class YizhenMedicalRecordsWebActivity extends myBaseActivity implements
		View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_edit;
	private Button btn_share;
	private WebView webview;
	private PopupWindow popupWindow;
	private RelativeLayout parent;
	private LinearLayout ll_popup;
	private RelativeLayout wechat;
	private RelativeLayout circle_of_friends;
	private Button cancel;
	private RelativeLayout collect;
	private String token;
	private String uid;
	private LinearLayout ll_translate;
	private TextView tv_know;
	private IWXAPI wxApi;
	/**
	 * Read from the intent extra; true switches the screen to topic-pick mode, where editing is
	 * hidden and the share button returns to the caller.
	 */
	private boolean isTopic;
	/**
	 * Static flag read in onStart: when true, the chart page is loaded again.
	 */
	public static boolean isFromMed =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yizhen_med_rec_web);
		token=AppSetting.getToken(this);
		uid=AppSetting.getUid(this);
		// The WeChat API object is created and registered here, before any share can call it.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		isTopic=getIntent().getBooleanExtra("isTopic", false);
		initView();
		initEvent();
		// The popup is built once after the views exist and is reused for every share tap.
		initPop();
	}
	/** 初始化分享的popupWindow
	 * 
	 */
	private void initPop() {
		View view = View.inflate(this, R.layout.item_popupwindows_share, null);	
		popupWindow = UtilTools.showDialog(view);
		parent = (RelativeLayout) view.findViewById(R.id.parent);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		wechat = (RelativeLayout) view.findViewById(R.id.wechat);
		circle_of_friends = (RelativeLayout) view.findViewById(R.id.circle_of_friends);
		collect = (RelativeLayout) view.findViewById(R.id.collect);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		// The generic icon and label slots in the shared layout are set for copying the link; the
		// separate copy_link row is hidden, and copying is done through the collect entry.
		iv.setImageResource(R.drawable.copy_link);
		tv.setText("复制链接");
		RelativeLayout copy_link = (RelativeLayout) view.findViewById(R.id.copy_link);
		copy_link.setVisibility(View.INVISIBLE);
		cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		
		// Tapping the popup's outer area dismisses it like the cancel button.
		parent.setOnClickListener(this);
		wechat.setOnClickListener(this);
		circle_of_friends.setOnClickListener(this);
		collect.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		btn_share = (Button) findViewById(R.id.btn_share);
		webview = (WebView) findViewById(R.id.webview);
		ll_translate = (LinearLayout) findViewById(R.id.ll_translate);
		tv_know = (TextView) findViewById(R.id.tv_know);
		if(isTopic){
			tv_edit.setVisibility(View.GONE);
			btn_share.setText("点击放入新话题");
		}else{
			tv_edit.setVisibility(View.VISIBLE);
			btn_share.setText("分享");
		}
		//仅第一次进入时显示
		if(AppSetting.getIsFirstjumpMRWebActivity(this)){
			// In topic mode the hint stays hidden even on the first visit.
			if(!isTopic)
			ll_translate.setVisibility(View.VISIBLE);
			else
				ll_translate.setVisibility(View.GONE);
			
		}else{
			ll_translate.setVisibility(View.GONE);
		}
		
		WebSettings webSettings=webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCacheEnabled(true);
		// LOAD_DEFAULT lets the WebView use cached content under normal HTTP cache rules.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存
		// The chart URL carries token and uid as query parameters; onStart loads the same URL
		// again.
		webview.loadUrl("https://api.medrecord.example/yiserver/v3/webview/v3_2MyMedicineHistoryGantt?token="+token+"&uid="+uid);
		// Cleared right after the check above, so the hint is only considered on the first visit.
		AppSetting.saveIsFirstjumpMRWebActivity(this, false);
	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		tv_know.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.parent:
			 popupWindow.dismiss();
             // The slide-in animation on the panel is cleared along with the dismiss so it does
             // not linger.
             ll_popup.clearAnimation();
			 break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_know:
			ll_translate.setVisibility(View.GONE);
			break;
		case R.id.btn_share:
			if(isTopic){
				Intent intent=new Intent();
				// Topic mode: returns result code 1000 with an empty intent and closes instead of
				// showing the share popup.
				setResult(1000, intent);
				finish();
			}else
			{
				// Slides the panel in and shows the popup at the bottom of the window.
				ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
			
			break;
		case R.id.tv_edit:
			Intent intent=new Intent(this, YizhenMedRecordsActivity.class);
			startActivity(intent);
			break;
		case R.id.item_popupwindows_cancel:
			 popupWindow.dismiss();
             ll_popup.clearAnimation();
             break;
		case R.id.wechat:
			// true sends to a single chat, false to the timeline; shareParse uses the same flag
			// for the description and scene.
			share2weixin(true);
			break;
		case R.id.circle_of_friends:
			share2weixin(false);
			break;
		case R.id.collect:
			getUrlFromWeb();
			break;
		}
		
	}
	
    private void share2weixin(final boolean flag) {
		
		// The install check comes before any network request; without WeChat only a toast is
		// shown.
		if (!wxApi.isWXAppInstalled()) {
			// 提醒用户没有安装微信
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		} else {
			String path = "https://api.medrecord.example/yiserver/v3.2/medicine/share?uid="+uid+"&token="+token;
			httpGet(path, new RequestCallBack() {

				@Override
				public void onResponse(String response) {
					shareParse( response, flag);
					
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			});
		}
		
	}
	private void shareParse(String response, boolean flag) {
		try {
			JSONObject json=new JSONObject(response);
			int res =json.getInt("res");
			// optString returns an empty string when "data" is missing, so the share can still be
			// built.
			String data=json.optString("data");
			// res 102 asks the user to log in again, res 0 builds and sends the share, and any
			// other code does nothing.
			if(res==102){
				Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
			}else if(res==0){
				//初始化一个WXWebpageObject对象
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = data;
				//用WXWebpageObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "分享易诊用药记录";
				// Chats get a longer personal description; timeline posts reuse the title text.
				if(flag){//聊天
					msg.description = "我把过去的用药历史汇总在这张表里，希望能清楚地展示我的用药记录";
				}else{
					msg.description = "分享易诊用药记录";
				}
				//设置缩略图
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo2);
				msg.setThumbImage(thumb);
				//构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the request's transaction id.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = flag ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				//调用api接口发送数据到微信
				wxApi.sendReq(req);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void getUrlFromWeb() {
		String path = "https://api.medrecord.example/yiserver/v3.2/medicine/share?uid="+uid+"&token="+token;
		httpGet(path, new RequestCallBack() {

			@Override
			public void onResponse(String response) {
				parseUrl( response);
				
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		
	}

	private void parseUrl(String response) {
		try {
			JSONObject json=new JSONObject(response);
			int res =json.getInt("res");
			// Any res other than 102 goes on to the copy step; if "data" is absent, getString
			// throws and the catch below only prints the stack trace.
			if(res==102){
				Toast.makeText(YizhenMedicalRecordsWebActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
				return;
			}
			String data=json.getString("data");
			
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// The link is trimmed of surrounding whitespace before it goes on the clipboard.
				cmb.setText(data.trim());
				Toast.makeText(YizhenMedicalRecordsWebActivity.this, "复制链接成功", Toast.LENGTH_SHORT).show();
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the chart when the flag is set, so record changes show without reopening the
		// screen.
		if(isFromMed){
			webview.loadUrl("https://api.medrecord.example/yiserver/v3/webview/v3_2MyMedicineHistoryGantt?token="+token+"&uid="+uid);
		}
	}
}
