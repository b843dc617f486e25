/*
 * Lets the user pick an image from the gallery or take a photo, then uploads it. onActivityResult
 * only records that an image is ready, using request code 193 for the camera and 194 for the
 * gallery, and onPostResume then runs the upload. A successful upload opens
 * MedHisEditSelectActivity for result, and that result falls into the last branch of
 * onActivityResult, which finishes this screen with RESULT_OK. The image path is kept in instance
 * state so a camera path set before launching survives the activity being recreated.
 */
package com.galrevo.yizhen.capture;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunctionPostFile;
import com.galrevo.yizhen.client.BGPostTask;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CaptureSelectMainActivity extends FragmentActivity {
	/**
	 * Holds either the file the camera is told to write to or the path read from the gallery's
	 * DATA column, and it is what doUpload reads.
	 */
	private String picturePath;
	/**
	 * Read from the "source" extra with a default of 1 and sent unchanged as the upload's "source"
	 * field.
	 */
	private int source;
	
	/**
	 * Set in onActivityResult, then read and cleared in onPostResume, so each returned image
	 * triggers exactly one upload.
	 */
	private boolean mReturningWithResult = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_select_main_acitvity);
		if (savedInstanceState != null) {
			picturePath = savedInstanceState.getString("picturePath");
		}
		
		source = getIntent().getIntExtra("source", 1);
		
		ImageButton gallery = (ImageButton)findViewById(R.id.capture_select_gallery);
		ImageButton camera = (ImageButton)findViewById(R.id.capture_select_camera);
		
		gallery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(
						Intent.ACTION_PICK, 
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, 194);
			}
		});
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra("noFaceDetection", true);
				intent.putExtra( "return-data", false);
				
				// The name embeds the current time in milliseconds, so each capture gets its own
				// file in the app's external files directory, e.g. millis 12345 gives
				// "cap-12345.png".
				picturePath = new File(CaptureSelectMainActivity.this.getExternalFilesDir(null), 
						"cap-" + (new Date()).getTime() + ".png").getAbsolutePath();
				// The camera writes the full image to this file, so the result needs no data
				// intent and the stored path is used instead.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));
				intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
				
				startActivityForResult(intent, 193);

			}
			
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picturePath", picturePath);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){	
		if (requestCode == 193){
			if (resultCode == RESULT_OK) {
				// A cancelled capture leaves the flag false, so nothing is uploaded and this
				// screen stays open.
				mReturningWithResult = true;
			}
		} else if (requestCode == 194){
	        if(data != null && resultCode == RESULT_OK)
	        {
	            Uri selectedImage = data.getData();
	            System.out.println("image uri=" + selectedImage);
	            String[] filePathColumn = {MediaStore.Images.Media.DATA};
	            System.out.println("filepathcolumn=" + filePathColumn);
	            Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	            // A null or empty cursor returns without setting the flag, leaving the user on
	            // this screen.
	            if (cursor == null || !cursor.moveToFirst()) {
	            	if (cursor != null) cursor.close();
	            	return;
	            }
	            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	            //取得图片文件的路径
	            picturePath = cursor.getString(columnIndex);
	            System.out.println("picturepath=" + picturePath);
	            cursor.close();
	            mReturningWithResult = true;
	        } else {
	        	// A cancelled gallery pick or one with no data finishes this screen with
	        	// RESULT_OK.
	        	setResult(RESULT_OK);
	        	finish();
	        }
		} else {
			// Any other request code, including 241 from the edit-select screen, finishes with
			// RESULT_OK whatever its result code was.
			setResult(RESULT_OK);
    		finish();
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The upload waits until the activity has fully resumed; clearing the flag afterwards
		// stops later resumes from uploading the same image again.
		if (mReturningWithResult) {
			doUpload();
		}
		mReturningWithResult = false;
	}
	
	private void doUpload() {
		Map<String, Object> ps = new HashMap<String, Object>();
        // Every upload from this screen sends the fixed values "-1" and "0" for these two fields.
        ps.put("ltrid", "-1");
        ps.put("partnum", "0");
        ps.put("image", new File(picturePath));
        
        BitmapFactory.Options option = new BitmapFactory.Options();
		// With bounds-only decoding no pixel bitmap is allocated, only the size is read, e.g. a
		// 800 by 600 image gives "800*600"; a file that cannot be decoded leaves both sizes at -1.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePath, option);
        ps.put("picinfo", option.outWidth + "*" + option.outHeight);
        ps.put("source", source);
        
        new BGPostTask(ps, "upload", this, R.drawable.upload_loading) {
        	public void onSuccess(APIFunctionPostFile api, Object resObj) {
        		super.onSuccess(api, resObj);
        		Intent it = new Intent(CaptureSelectMainActivity.this, MedHisEditSelectActivity.class);
			    // The result of request 241 comes back through the last branch of
			    // onActivityResult.
			    startActivityForResult(it, 241);
        	}
        }.execute();
	}
}
