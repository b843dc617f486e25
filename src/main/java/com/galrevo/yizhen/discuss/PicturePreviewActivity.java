/*
 * Shows the picture at the file path passed in the "path" extra, and finishes at once when that
 * path is missing or empty. Choosing delete from the menu returns RESULT_OK, which the writing
 * screen takes as a request to remove that picture.
 */
package com.galrevo.yizhen.discuss;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.util.TouchableImageView;

import java.io.File;

public class PicturePreviewActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_preview);

		String path = this.getIntent().getStringExtra("path");
		if (path == null || path.equals("")) {
			this.finish();
			// Returning here stops onCreate from looking up the view and loading an absent path.
			return;
		}

		TouchableImageView img = (TouchableImageView) this
				.findViewById(R.id.preview);

		img.setImageURI(Uri.fromFile(new File(path)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.discuss_preview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean rtv = true;
		switch (item.getItemId()) {
		case R.id.action_delete:
			// This is the only result set here; leaving by Back returns RESULT_CANCELED, so the
			// picture stays attached.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			rtv = super.onOptionsItemSelected(item);

		}
		return rtv;
	}
}
