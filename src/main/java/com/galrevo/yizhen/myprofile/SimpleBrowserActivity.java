/*
 * Opens a page in a WebView, with the title and address chosen by the "webview" extra. Two keys
 * load fixed pages, and three others load the address passed in "content". The back icon finishes
 * the activity.
 */
package com.galrevo.yizhen.myprofile;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;

public class SimpleBrowserActivity extends myBaseActivity {
	
	private String web;
	private String content;
	private ImageView iv_back;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_rule);
		// An absent or unknown key matches no branch in initData, which leaves the title unchanged
		// and the WebView empty.
		web = getIntent().getStringExtra("webview");
		content = getIntent().getStringExtra("content");
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);
		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		webView = (WebView) findViewById(R.id.webview);
		// The plain WebViewClient below keeps link navigation inside this WebView instead of
		// handing it to another app.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);  
		webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new WebViewClient());
	}

	private void initData() {
		if ("privacy".equals(web)) { //隐私条款
			((TextView) findViewById(R.id.current_activity_text)).setText("隐私条款");
			webView.loadUrl("http://pages.app-site.example/?p=1129");
		}
		if ("join".equals(web)) { //加入我们
			((TextView) findViewById(R.id.current_activity_text)).setText("加入我们");
			webView.loadUrl("http://pages.app-site.example/?p=1132");
		}
		if ("EleRecord".equals(web)) { //电子病历表
			((TextView) findViewById(R.id.current_activity_text)).setText("电子病历表");
			// For this key and the two below, the page address comes from the caller's "content"
			// extra rather than being fixed here.
			webView.loadUrl(content);
			
		}
		if ("Form".equals(web)) { //用药记录
			((TextView) findViewById(R.id.current_activity_text)).setText("用药记录");
			webView.loadUrl(content);
			
		}
		if ("Live".equals(web)) { //医生详情
			((TextView) findViewById(R.id.current_activity_text)).setText("医生详情");
			webView.loadUrl(content);
			
		}
		
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
