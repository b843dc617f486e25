/*
 * Shows the page at the "url" extra in a JavaScript-enabled WebView, keeping every followed link
 * inside it. The title comes from the "title" extra, or from the page when no extra is given. Back
 * steps through the page history before it leaves.
 */
package com.galrevo.yizhen;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 简单的网页浏览：打开 extra "url" 给出的地址（如 file:///android_asset/privacy.html），
 * extra "title" 为标题；页面内的链接在本页打开。
 */
public class SimpleBrowserActivity extends MyActivity {

	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_browser);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		// With no url there is nothing to load, so the page closes. webview stays null, which
		// onKeyDown allows for.
		if (url == null) {
			finish();
			return;
		}
		if (title != null) {
			setTitle(title);
		}
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				view.loadUrl(u);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String t) {
				// The page's own title is used only when the caller gave none, and never when it
				// is empty.
				if (getIntent().getStringExtra("title") == null && t != null
						&& t.length() > 0) {
					setTitle(t);
				}
			}
		});
		webview.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the web history. The activity closes only when there is none left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview != null
				&& webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
