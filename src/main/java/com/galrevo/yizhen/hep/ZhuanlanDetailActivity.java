/*
 * Shows the introduction of the column named by the "queid" extra, with the "title" extra or a
 * default heading as the title. It asks "que/sourcedetail" for that id and renders the reply's
 * "source" field as HTML in the content view.
 */
package com.galrevo.yizhen.hep;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;

import org.json.JSONObject;

public class ZhuanlanDetailActivity extends FragmentActivity {

	private String queid;
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuanlan_detail);
		content = (TextView) findViewById(R.id.ind_content);
		queid = getIntent().getStringExtra("queid");
		if (queid == null) {
			finish();
			// Returning stops onCreate here, so no request is sent when there is no id.
			return;
		}
		String title = getIntent().getStringExtra("title");
		if (title == null) {
			title = "专栏简介";
		}
		setTitle(title);
		BGTask task = new BGTask(true, null, "que/sourcedetail", this) {
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				JSONObject res = (JSONObject) resObj;
				// Html.fromHtml turns the markup into styled text for the TextView.
				content.setText(Html.fromHtml(res.optString("source")));
			}
		};
		task.setParam("queid", queid);
		task.execute();
	}
}
