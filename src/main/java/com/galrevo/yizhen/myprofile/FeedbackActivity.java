/*
 * Shows a feedback form with a back icon and a submit text. Submitting only checks that the
 * trimmed text is non-empty, warning with a toast otherwise, and then closes the screen. The
 * entered text is not read beyond that check.
 */
package com.galrevo.yizhen.myprofile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;

public class FeedbackActivity extends myBaseActivity implements
		View.OnClickListener {

	private TextView tv_selector;
	private ImageView iv_back;
	private EditText et;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		tv_selector = (TextView) findViewById(R.id.tv_selector);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et = (EditText) findViewById(R.id.et);
		
		iv_back.setOnClickListener(this);
		tv_selector.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_selector:
			// Whitespace-only input counts as empty once trimmed.
			if(et.getText().toString().trim().length()==0){
				Toast.makeText(this, "请填写意见再提交", Toast.LENGTH_SHORT).show();
			}else{
				finish();
			}
			
			break;

		default:
			break;
		}

	}
}
