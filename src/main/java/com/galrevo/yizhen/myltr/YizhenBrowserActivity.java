/*
 * Shows one news item in a WebView and lets the user share it through the WX SDK, collect it, or
 * copy its link. onCreate reads the id and title extras and registers the WX API. It then builds
 * the views, requests the item's details and builds the share popup. The detail response fills
 * bean, which the share and copy steps read, and a background thread downloads the item's picture
 * into bm for the share thumbnail. Collecting posts only the id, uid and token, so it does not
 * depend on bean.
 */
package com.galrevo.yizhen.myltr;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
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
import com.galrevo.yizhen.model.YizhenTopicDetailBean;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.galrevo.yizhen.util.UtilTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class YizhenBrowserActivity extends myBaseActivity implements View.OnClickListener {
	private ImageView iv_back,mIvShare;
	private PopupWindow popupWindow;
	private LinearLayout ll_popup;
	private WebView webView;
	private IWXAPI wxApi;
	/**
	 * Share thumbnail written by the download thread in prase and read by shareParse; it stays
	 * null until that thread finishes and is recycled on back.
	 */
	private Bitmap bm;
	/**
	 * Null until the detail response is parsed; sharing and copying return early while it is null.
	 */
	private YizhenTopicDetailBean bean;
	/**
	 * 10000 is the default used when no id extra is given, and initData skips the request for it.
	 */
	private int id;
	private String token;
	private String uid;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yizhen_browser);
		id = getIntent().getIntExtra("id", 10000);
		title = getIntent().getStringExtra("title");
		token = AppSetting.getToken(YizhenBrowserActivity.this);
		uid = AppSetting.getUid(YizhenBrowserActivity.this);
		// The WX API is registered here so that sendReq in shareParse can be used later.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		initView();
		initData();
		InitPopView();
	}

	private void initView() {
		mIvShare = (ImageView) findViewById(R.id.iv_fragtopic_editor);
		mIvShare.setImageResource(R.drawable.friends_set);
		// The editor icon is reused as the share button and the remind icon is hidden.
		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.GONE);
		((TextView) findViewById(R.id.current_activity_text)).setText(title);
		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		iv_back.setOnClickListener(this);
		mIvShare.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		webView.setHorizontalFadingEdgeEnabled(false);
	}

	private void initData() {
		// With the default id no request is sent, so the page stays blank and bean stays null.
		if (id != 10000) {
			httpGet("https://api.healthapp.example/yiserver/v3/news/" + id + "?token="
					+ token + "&uid=" + uid, new RequestCallBack() {

				// Errors are ignored; bean remains null, so share and copy do nothing.
				@Override
				public void onErrorResponse(VolleyError error) {

				}

				@Override
				public void onResponse(String response) {
					prase(response);
				}

			}, true);
		}
	}

	private void prase(String json) {
		// data.linkURL is the page loaded into the WebView and the shared link; data.picURL is the
		// thumbnail source.
		bean = GsonTools.changeGsonToBean(json, YizhenTopicDetailBean.class);
		webView.loadUrl(bean.data.linkURL);
		// The picture is fetched off the main thread because Android does not allow network I/O on
		// it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					URL url = new URL(bean.data.picURL);
					conn = (HttpURLConnection) url.openConnection();
					// The 5000 ms limit applies to connecting only; no read timeout is set here.
					conn.setConnectTimeout(5000);
					is = conn.getInputStream();
					ByteArrayOutputStream baos=new ByteArrayOutputStream();
					byte []buffer=new byte[1024];
					int len=0;
					// Copies in 1024-byte chunks until read returns -1; a 2500-byte image takes
					// reads of 1024, 1024 and 452 bytes.
					while((len=is.read(buffer))!=-1){
						baos.write(buffer, 0, len);
					}
					byte []result=baos.toByteArray();
					// decodeByteArray returns null for bytes it cannot decode, which leaves bm
					// null.
					bm = BitmapFactory.decodeByteArray(result, 0, result.length);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void InitPopView() {
		View view = View.inflate(YizhenBrowserActivity.this,
				R.layout.item_popupwindows_share, null);
		// The popup is built once here and reused for every share tap.
		popupWindow = UtilTools.showDialog(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		RelativeLayout wechat = (RelativeLayout) view.findViewById(R.id.wechat);
		RelativeLayout circle_of_friends = (RelativeLayout) view
				.findViewById(R.id.circle_of_friends);
		RelativeLayout collect = (RelativeLayout) view.findViewById(R.id.collect);
		RelativeLayout copy_link = (RelativeLayout) view.findViewById(R.id.copy_link);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(this);
		wechat.setOnClickListener(this);
		circle_of_friends.setOnClickListener(this);
		collect.setOnClickListener(this);
		copy_link.setOnClickListener(this);
		bt3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fragtopic_editor:
			// The panel's slide-in animation is restarted each time the popup opens at the bottom
			// over the WebView.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(
					YizhenBrowserActivity.this, R.anim.activity_translate_in));
			popupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.iv_fragtopic_plate:
			finish();
			break;
		case R.id.parent:
			// Tapping outside the panel and tapping cancel both stop the animation and close the
			// popup.
			ll_popup.clearAnimation();
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_cancel:
			ll_popup.clearAnimation();
			popupWindow.dismiss();
			break;
		case R.id.wechat:
			// true sends to a chat session, false to the timeline; see the scene choice in
			// shareParse.
			share2weixin(true);
			break;
		case R.id.circle_of_friends:
			share2weixin(false);
			break;
		case R.id.collect:
			topicCollect();
			break;
		case R.id.copy_link:
			getUrlFromWeb();
			break;
		default:
			break;
		}
	}

	private void share2weixin(boolean isWechat) {
		if (bean == null) {
			return;
		}
		// If the WX app is missing, only a toast is shown and no request is built.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(YizhenBrowserActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			shareParse(bean.data.linkURL, isWechat);
		}

	}

	private void shareParse(String url, boolean isWechat) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = bean.data.title;
		msg.description = bean.data.descr;
		// bm may still be null here if the thumbnail download has not finished yet.
		msg.setThumbImage(bm);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as this request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = isWechat ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);		
	}

	private void topicCollect() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid + "");
		params.put("token", token);
		// Any response counts as success and shows the collected toast; errors show nothing.
		httpPost("https://api.healthapp.example/yiserver/v3/news/" + id + "/collect",
				params, new RequestCallBack() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(String response) {
						Toast.makeText(YizhenBrowserActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void getUrlFromWeb() {
		if (bean == null) {
			return;
		}
		parseUrl(bean.data.linkURL);
	}

	/**
	 * Copies the link with surrounding whitespace trimmed and confirms with a toast.
	 */
	private void parseUrl(String url) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(url.trim());// 设置粘贴板的内容为链接
		Toast.makeText(YizhenBrowserActivity.this, "复制链接成功", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The thumbnail is recycled on back before super finishes the activity, so bm must not be
		// used after this.
		if (keyCode == KeyEvent.KEYCODE_BACK && bm != null) {
			bm.recycle();
		}
		return super.onKeyDown(keyCode, event);
	}

}
