/*
 * Sends user feedback. The layout supplies a contact field and a text field, and the send item in
 * the options menu posts both, together with the username stored by AppSetting, to
 * "feedback/create", closing the screen once the request succeeds.
 */
package com.galrevo.yizhen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.util.AppSetting;

public class FeedbackActivity extends FragmentActivity {

	private EditText emailText;
	private EditText feedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		emailText=(EditText) findViewById(R.id.feedback_email);
		feedback=(EditText) findViewById(R.id.feedback_text);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_send) {
			// The fields are read when send is pressed, and no check for empty text is made, so
			// blank feedback is still posted.
			BGTask task=new BGTask(true, null, "feedback/create", this){
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					finish();
				}
			};
			task.setParam("username", AppSetting.getUsername(this));
			task.setParam("contact", emailText.getText().toString());
			task.setParam("content", feedback.getText().toString());
			task.execute();
			return true;
		}
		// Any other menu item falls through to the default handling.
		return super.onOptionsItemSelected(item);
	}

}
