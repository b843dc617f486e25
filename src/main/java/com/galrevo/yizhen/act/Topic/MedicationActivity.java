/*
 * A hint screen on a transparent theme that closes itself when "知道了" is tapped.
 */
package com.galrevo.yizhen.act.Topic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;

/**
 * 发帖时点“用药”而还没有用药记录：透明背景上的提示，点“知道了”关闭，回到发帖页。
 */
public class MedicationActivity extends myBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在 setContentView 之前设置，透明主题才对布局生效
		setTheme(R.style.Transparent);
		setContentView(R.layout.activity_medication);
		((TextView) findViewById(R.id.tv_know)).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// No result is set; the caller sees only that this screen closed.
						finish();
					}
				});
	}
}
