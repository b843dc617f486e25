/*
 * Shows a case's original content: it reads the json extra, takes its original object, fills an
 * OriginContent from it and loads that object's HTML text into the WebView.
 */
package com.galrevo.yizhen.related;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.OriginContent;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseOricontentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_oricontent);
		Intent intent = getIntent();
		try {
			Class<OriginContent> c =  OriginContent.class;
			JSONObject obj = new JSONObject(intent.getStringExtra("json")).optJSONObject("original");
			OriginContent ind = (OriginContent) MyJSONParser.populateObjectFromJSON(c, obj);
			WebView wview = (WebView)findViewById(R.id.ind_content_webview);
			// The encoding is given as UTF-8 so the HTML is decoded as UTF-8. If parsing
			// yields nothing, the WebView stays empty.
			if (ind != null) wview.loadDataWithBaseURL(null, ind.original, "text/html", "utf-8", null);
		} catch (JSONException e) {
			// A malformed JSON extra is only logged, and the screen shows an empty WebView.
			e.printStackTrace();
		}
	}
}
