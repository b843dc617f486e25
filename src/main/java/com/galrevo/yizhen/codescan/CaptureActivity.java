package com.galrevo.yizhen.codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrevo.yizhen.R;

/**
 * Stand-in for the QR/bar-code scan screen: the camera is a device, so instead of scanning, the
 * user types the code printed under the QR/bar code. 确定 returns it as RESULT_OK with the code in
 * the extra "result" (the scanned text); 取消 or back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_RESULT = "result";

	private EditText etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_code);
		setTitle("扫一扫");
		etCode = (EditText) findViewById(R.id.capture_code);
		Button ok = (Button) findViewById(R.id.capture_ok);
		Button cancel = (Button) findViewById(R.id.capture_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_ok:
			String code = etCode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请输入号码", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra(EXTRA_RESULT, code);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.capture_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
