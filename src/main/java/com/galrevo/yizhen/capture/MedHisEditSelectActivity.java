/*
 * Asks the user whether the current medication list should change. On first creation it loads the
 * list and, when at least one item parses, names every medicine in the title and enables stop-all.
 * No-change finishes with RESULT_OK, and edit opens MedHisMainActivity for result and passes its
 * result code straight back. Stop-all asks for confirmation, sends the stop request and finishes
 * with RESULT_OK on success.
 */
package com.galrevo.yizhen.capture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.MedHisItem;
import com.galrevo.yizhen.myltr.MedHisMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedHisEditSelectActivity extends ActionBarActivity implements View.OnClickListener {
	
	private static final String url = "emr/medicinemanagement/list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_medhiseditselect);
		TextView nochange = (TextView)findViewById(R.id.medhisselect_nochange);
		nochange.setOnClickListener(this);
		
		TextView goedit = (TextView)findViewById(R.id.medhisselect_goedit);
		goedit.setOnClickListener(this);
		final TextView stopall = (TextView)findViewById(R.id.medhisselect_stopall);
		stopall.setOnClickListener(this);
		// Stays disabled until the list loads and parses with at least one entry.
		stopall.setEnabled(false);
		
		// Loads only on first creation, so after a recreation stop-all stays disabled.
		if (savedInstanceState == null) {
			BGTask task = new BGTask(true, null, url, this, null) {
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					JSONObject json = (JSONObject)resObj;
					JSONArray arr = json.optJSONArray("list");
					// Sized from the server list. Parse errors are printed, and the title
					// below is then skipped.
					MedHisItem[] list = new MedHisItem[arr.length()];
					boolean parsed = false;
					try {
						MyJSONParser.insertArrayFromJSON(list, arr);
						parsed = true;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NegativeArraySizeException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (parsed && list.length > 0) {
						stopall.setEnabled(true);
						// 正在使用药物：xxx、xxx，是否修改？
						TextView titleview = (TextView)findViewById(R.id.medhisselect_title);
						// Names are joined with the separator between a fixed prefix and suffix,
						// e.g. items A and B give prefix + "A、B" + suffix.
						String title = "正在使用药物：" + list[0].medicinename;
						for (int i = 1; i < list.length; i ++) {
							title += "、" + list[i].medicinename;
						}
						title += "，是否修改？";
						titleview.setText(title);
					}
				}
			};
			task.execute();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any result from the edit screen, including a cancel, is passed on as this screen's own
		// result, and the screen closes.
		setResult(resultCode);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.medhisselect_nochange:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.medhisselect_goedit:
			Intent it = new Intent(this, MedHisMainActivity.class);
			startActivityForResult(it, 1);
			break;
		case R.id.medhisselect_stopall:
			new AlertDialog.Builder(this)
			.setTitle("将要停止治疗")
			.setMessage("您正在使用的药物的停药时间都将自动设置为今天，是否继续？")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("继续", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The stop request sends no parameters, and the screen stays open if it fails.
					new BGTask(true, null, "emr/medicinemanagement/stop", MedHisEditSelectActivity.this) {
						public void onSuccess(APIFunction api, Object resObj) {
							super.onSuccess(api, resObj);
							setResult(RESULT_OK);
							finish();
						}
					}.execute();
				}

			
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		}
	}
}
