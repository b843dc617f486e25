/*
 * Shows one record that failed recognition, passed in as a JSON string extra, with its reason,
 * suggestion and picture. One button deletes the record on the server and reports RESULT_OK to the
 * caller once that call succeeds; the other button only closes the screen. Image results for
 * request codes 193 and 194 are handled in two steps: onActivityResult stores the picked file path
 * and sets a flag, then onResume, which runs after it, starts the upload.
 */
package com.galrevo.yizhen.myltr;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.APIFunctionPostFile;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.BGPostTask;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.LTRFailItem;
import com.galrevo.yizhen.util.TouchableImageView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 识别失败的化验单详情
 */
public class LTRNoRecongDetailActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView mTitleTextView;
	private LinearLayout llBack;
	/**
	 * Set in onActivityResult and consumed in onResume, which the framework calls after
	 * onActivityResult when the activity returns to the front.
	 */
	private boolean mReturningWithResult = false;
	/**
	 * Server id of the shown record; it stays 0 when the extra is absent or fails to parse, and
	 * the delete request then sends 0.
	 */
	private int ltrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ltrno_recong_detail);

		// getActionBar needs a theme that has an action bar; hiding the home icon and title leaves
		// only the custom view, with its title text and back button.
		final ActionBar mActionBar = this.getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_custom_basicinfo, null);
		mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.current_activity_text);

		mTitleTextView.setText("识别失败");
		llBack = (LinearLayout) mCustomView.findViewById(R.id.btn_back);
		llBack.setOnClickListener(this);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		TouchableImageView image = (TouchableImageView) findViewById(R.id.ltr_image);
		TextView reason = (TextView) findViewById(R.id.ltr_norecong_reason);
		TextView suggest = (TextView) findViewById(R.id.ltr_norecong_suggest);
		// The extra is the JSON built by MyJSONParser in the list adapter; a parse failure is only
		// logged, and the text views keep their layout defaults.
		String jsonstr = getIntent().getStringExtra("json");

		if (jsonstr != null) {
			try {
				LTRFailItem item = (LTRFailItem) MyJSONParser.populateObjectFromJSON(
						LTRFailItem.class, new JSONObject(jsonstr));

				reason.setText("无法识别原因：" + item.content);
				// Glide starts a load only when a URL can be built, and shows the placeholder
				// until the picture arrives.
				if (APIManager.getLTRURL(item.pic) != null)
					Glide.with(this).load(APIManager.getLTRURL(item.pic))
							.placeholder(R.drawable.yulantu_4).crossFade()
							.into(image);

				ltrid = item.id;

				suggest.setText("建议" + item.suggest);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Closes the screen without setting a result.
		Button capture = (Button) findViewById(R.id.ltr_norecong_capture);
		capture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button delete = (Button) findViewById(R.id.ltr_norecong_delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ltrid is sent as a string parameter. RESULT_OK is set only in onSuccess,
				// before finishing, so a failed call leaves the screen open and the caller gets no
				// OK result.
				BGTask task = new BGTask(true, null, "ltr/delete",
						LTRNoRecongDetailActivity.this) {
					@Override
					public void onSuccess(APIFunction api, Object resObj) {
						super.onSuccess(api, resObj);

						LTRNoRecongDetailActivity.this.setResult(RESULT_OK);
						LTRNoRecongDetailActivity.this.finish();
					}
				};

				task.setParam("ltrid", "" + ltrid);
				task.execute();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The upload runs here rather than inside onActivityResult, once the activity is back in
		// the foreground.
		if (mReturningWithResult) {
			doUpload();
		}
		// Reset the boolean flag back to false for next time.
		mReturningWithResult = false;
	}

	/**
	 * Filled from the gallery result under code 194 and read by doUpload.
	 */
	public String picturePath;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 193 sets the flag only, so doUpload uses whatever picturePath already holds.
		if (requestCode == 193) {
			if (resultCode == RESULT_OK) {
				mReturningWithResult = true;
			}
		} else if (requestCode == 194 && data != null
				&& resultCode == RESULT_OK) {
			// Get the Image from data
			Uri selectedImage = data.getData();
			System.out.println("image uri=" + selectedImage);
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			System.out.println("filepathcolumn=" + filePathColumn);

			// Get the cursor
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// Move to first row
			if (cursor == null || !cursor.moveToFirst()) {
				// A null or empty cursor ends handling without setting the flag, so no upload
				// follows.
				if (cursor != null) cursor.close();
				return;
			}

			// Reads the file path from the MediaStore DATA column of the first row, then closes
			// the cursor.
			int columnIndex = cursor
					.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			System.out.println("picturepath=" + picturePath);
			cursor.close();

			mReturningWithResult = true;
		} else {
			Log.v("return", "fail");
		}
	}

	private void doUpload() {
		final Map<String, Object> ps = new HashMap<String, Object>();
		// The upload is not linked to this record: ltrid goes as -1 and partnum as 0.
		ps.put("ltrid", "-1");
		ps.put("partnum", "0");

		ps.put("image", new File(picturePath));

		// inJustDecodeBounds makes decodeFile read only the image header, filling outWidth and
		// outHeight without allocating a bitmap. A 1080 by 1920 photo gives picinfo "1080*1920";
		// if the file cannot be decoded, both sizes are -1.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(picturePath, options);

		ps.put("picinfo", options.outWidth + "*" + options.outHeight);
		ps.put("source", 1);

		// On success only a log line is written, and nothing on this screen changes.
		BGPostTask task = new BGPostTask(ps, "upload", this, -1) {
			@Override
			public void onSuccess(APIFunctionPostFile api, Object resObj) {
				super.onSuccess(api, resObj);
				Log.v("image update", "success");
			}
		};
		task.execute();

	}

	@Override
	public void onClick(View v) {
		// Only the action bar's back button is routed here; any other id is ignored.
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
