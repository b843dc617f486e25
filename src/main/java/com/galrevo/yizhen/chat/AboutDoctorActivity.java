/*
 * Shows a doctor's name and detail text taken from a JSON string in the launching intent's
 * "content" extra, and closes at once when that extra is absent.
 */
package com.galrevo.yizhen.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevo.yizhen.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutDoctorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_doctor);
		
		
		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		if(content == null) {
			finish();
			return;
		}
		
		TextView doctorDetail=(TextView)findViewById(R.id.doctorDetail);
		TextView doctorName=(TextView)findViewById(R.id.doctorName);
		ImageView doctorAvatar=(ImageView)findViewById(R.id.doctorAvatar);
		JSONObject obj;
		try {
			// Each view is filled only when its key is present; malformed JSON is only logged, so
			// both views keep their layout text.
			obj = new JSONObject(content);
			if(obj.has("detail"))
				doctorDetail.setText(obj.getString("detail"));
			if(obj.has("name"))
				doctorName.setText(obj.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
