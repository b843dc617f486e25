package com.galrevo.yizhen.mydoctor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.DoctorItem;

/**
 * 与医生的交流页：显示医生、医院、简介和最后一条消息。需要 "doctor" (DoctorItem)。
 */
public class DoctorWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_web);
		DoctorItem item = (DoctorItem) getIntent().getSerializableExtra("doctor");
		((TextView) findViewById(R.id.current_activity_text)).setText(item.name);
		((TextView) findViewById(R.id.tv_hospital)).setText(item.hosName);
		((TextView) findViewById(R.id.tv_detail)).setText(item.detail);
		((TextView) findViewById(R.id.tv_last_msg)).setText(item.lastMsg);
		findViewById(R.id.iv_fragtopic_plate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
