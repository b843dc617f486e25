/*
 * Shows the privacy-terms page in a WebView under a shared title bar. The bar's two right-hand
 * icons are hidden, its left icon becomes a back arrow that closes the activity, and the title
 * text is set to the privacy-terms label.
 */
package com.galrevo.yizhen.act.LoginRes;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;

public class LoginPrivaceActivity extends myBaseActivity {
	private WebView webView;
	private ImageView iv_back;
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privace);
		mProgressDialog = new ProgressDialog(LoginPrivaceActivity.this);
		// The layout reuses a topic title bar, so unneeded icons are hidden rather than removed.
		findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);
		iv_back=(ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.current_activity_text)).setText("隐私条款");
		webView=(WebView) findViewById(R.id.webview);
		//加载需要显示的网页
		webView.loadUrl("http://h.example/?p=1129");
	}
}
