/*
 * Lets the user write either a new thread in a topic or a reply to a thread, attach up to four
 * pictures, and post it. A non-negative topicid selects new-thread mode, which sets the layout,
 * the menu and the endpoint; otherwise threadid drives a reply. Pictures come from the camera or
 * the gallery through onActivityResult; each one fills the first free PicHolder slot and adds a
 * thumbnail. Tapping a thumbnail opens PicturePreviewActivity, and an OK result from it removes
 * that picture. Sending posts the text and every present picture file through BGPostTask, then
 * returns RESULT_OK and finishes on success.
 */
package com.galrevo.yizhen.discuss;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunctionPostFile;
import com.galrevo.yizhen.client.BGPostTask;
import com.galrevo.yizhen.util.BitmapUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NewOrReplyThreadActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Defaults to true; when false, the reply is aimed at one follow-up and also carries followid,
	 * floor and floorname.
	 */
	private boolean isReplyToThread;
	// for reply thread
	private int threadid;
	private int floor;
	private int followId;
	private String floorName;
	// for new thread
	private int topicid;

	private static final int MAX_PICS = 4;
	private static final int MAX_WORDS = 5000;

	private EditText titleEdit;
	private EditText contentEdit;
	private TextView leftCount;
	private LinearLayout picListLayout;
	private ImageView capture;
	private ImageView gallery;
	/**
	 * getTempFile sets this just before the camera starts, and onActivityResult reads it when the
	 * photo comes back; it is also saved in the instance state.
	 */
	private String lastPath;// last temp filepath for camera
	/**
	 * The thumbnail whose preview is open, so a delete result from the preview screen knows which
	 * picture to remove.
	 */
	private View viewToPreview;
	/**
	 * Fixed slots, MAX_PICS long; slot i is uploaded as the field img(i+1).
	 */
	private PicHolder[] pics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored because the camera result can arrive after this activity was recreated;
			// without it addImage would receive a null path.
			lastPath = savedInstanceState.getString("lastPath");
		}

		threadid = getIntent().getIntExtra("threadid", -1);
		topicid = getIntent().getIntExtra("topicid", -1);
		if (threadid < 0 && topicid < 0) {
			this.finish();
		}

		// When both ids are given, a non-negative topicid wins and the screen writes a new thread.
		if (topicid < 0) { // reply to thread
			setContentView(R.layout.activity_reply_thread);
			setTitle(R.string.reply);
		} else {// new thread
			setContentView(R.layout.activity_new_thread);
			setTitle(R.string.title_activity_new_thread);
		}

		isReplyToThread = this.getIntent().getBooleanExtra("isReplyToThread",
				true);
		floor = this.getIntent().getIntExtra("floor", -1);

		floorName = this.getIntent().getStringExtra("floorName");
		followId = this.getIntent().getIntExtra("followId", -1);

		capture = (ImageView) findViewById(R.id.capture);
		capture.setOnClickListener(this);
		gallery = (ImageView) findViewById(R.id.gallery);
		gallery.setOnClickListener(this);
		titleEdit = (EditText) findViewById(R.id.title_edit);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		leftCount = (TextView) findViewById(R.id.left_count);
		picListLayout = (LinearLayout) findViewById(R.id.pic_list);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the characters left; for example, 12 typed characters give "4988字". The
				// value is worked out from the text length alone.
				leftCount.setText(MAX_WORDS - s.toString().length() + "字");

			}
		});

		// Every slot is created up front so the present checks never meet null.
		pics = new PicHolder[MAX_PICS];
		for (int i = 0; i < pics.length; i++) {
			pics[i] = new PicHolder();
			pics[i].present = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("lastPath", lastPath);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (topicid < 0) {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.discuss_replythread, menu);
		} else {
			getMenuInflater().inflate(R.menu.discuss_newthread, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean rtv = true;
		switch (item.getItemId()) {
		case R.id.action_reply:
		case R.id.action_send:
			if (vaild()) {

				Map<String, Object> params = new HashMap<String, Object>();
				String url;
				// The item id picks the request type: the reply menu carries action_reply and the
				// new-thread menu carries action_send.
				if (item.getItemId() == R.id.action_reply) {
					params.put("mainid", "" + threadid);
					params.put("followtext", contentEdit.getText().toString());
					if (!isReplyToThread) {
						params.put("followid", followId);
						params.put("floor", floor);
						params.put("floorname", floorName);
					}
					url = "forum/postFollow";
				} else {// new thread
					params.put("moduleid", "" + topicid);
					params.put("title", titleEdit.getText().toString());
					params.put("text", contentEdit.getText().toString());
					url = "forum/postMain";
				}

				for (int i = 0; i < pics.length; i++) {
					if (pics[i].present) {
						// The slot index, not the number of pictures, names the field. A picture
						// in slot 2 is sent as img3, and if slot 0 was freed, img1 is absent while
						// img2 is still sent.
						params.put("img" + (i + 1), new File(pics[i].path));
					}
				}

				BGPostTask task = new BGPostTask(params, url, this) {
					@Override
					public void onSuccess(APIFunctionPostFile api, Object resObj) {
						super.onSuccess(api, resObj);

						// The caller receives RESULT_OK for its request code, for example 225 from
						// the topic list.
						NewOrReplyThreadActivity.this.setResult(RESULT_OK);
						NewOrReplyThreadActivity.this.finish();

					}
				};
				task.execute();

			}
			break;

		default:
			rtv = super.onOptionsItemSelected(item);

		}
		return rtv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.capture:
			// take photo action
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", false);
			// getTempUri also stores the file's path in lastPath, so it must run before the camera
			// starts.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
			intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
			try {
				this.startActivityForResult(intent, 193);
			} catch (ActivityNotFoundException e) {
			}
			break;
		// addImage gives every thumbnail the id -1, so a thumbnail tap arrives here with its
		// PicHolder as the tag.
		case -1:
			viewToPreview = v;
			PicHolder holder = (PicHolder) v.getTag();
			Intent it = new Intent(this, PicturePreviewActivity.class);

			it.putExtra("path", holder.path);
			this.startActivityForResult(it, 145);
			break;
		case R.id.gallery:
			// PERFORM GET IMAGE FROM GALLERY
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			photoPickerIntent.setType("image/*");
			this.startActivityForResult(photoPickerIntent, 194);
			break;
		default:
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		case 193: // camera
			if (resultCode == RESULT_OK) {
				this.addImage(lastPath);
			}
			break;
		case 194: // gallery. image picker
			if (imageReturnedIntent != null) {
				if (resultCode == NewOrReplyThreadActivity.RESULT_OK) {
					Uri selectedImage = imageReturnedIntent.getData();
					System.out.println("image uri=" + selectedImage);
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// The DATA column of the media row gives the file path. A null cursor, empty
					// result, absent column or null path adds nothing, and the finally block
					// closes the cursor in every case.
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								int columnIndex = cursor
										.getColumnIndex(filePathColumn[0]);
								String picturePath = columnIndex >= 0 ? cursor
										.getString(columnIndex) : null;
								System.out.println("picturepath=" + picturePath);
								if (picturePath != null) {
									this.addImage(picturePath);
								}
							}
						} finally {
							cursor.close();
						}
					}
				}
			}
			break;
		case 145: // view pic activity
			if (resultCode == RESULT_OK) {
				// viewToPreview is the thumbnail that opened the preview.
				deleteImage(viewToPreview);
			}
			break;
		default:
		}
	}

	private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }
	
	private File getTempFile() {
        File file = null;
        // Uses the external storage root when it is mounted, otherwise the app's own external
        // files directory; the name carries the current time in milliseconds.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	file = new File(Environment.getExternalStorageDirectory(),
                    "yizhen-" + new Date().getTime() + ".png");
            lastPath = file.getAbsolutePath();
        } else {
            file = new File(this.getExternalFilesDir(null),
                    "yizhen-" + new Date().getTime() + ".png");
            lastPath = file.getAbsolutePath();
        }
        return file;
    }

	private static final int PREVIEW_WIDTH = 40;
	private static final int PREVIEW_HEIGTH = 30;

	private boolean vaild() {
		// Content must be non-empty in both modes; the title is required only for a new thread
		// (topicid >= 0).
		return (!contentEdit.getText().toString().equals("") && (topicid < 0 || !titleEdit
				.getText().toString().equals("")));
	}

	/**
	 * Scans in index order, so a freed slot is reused before higher free ones; null means all
	 * MAX_PICS slots are taken.
	 */
	private PicHolder findFreePicHolder() {
		for (int i = 0; i < pics.length; i++) {
			if (!pics[i].present) {
				return pics[i];
			}
		}
		return null;
	}

	private void changeButtonState() {
		// Both picture sources are disabled once every slot is in use and are enabled again when
		// one is freed.
		if (this.findFreePicHolder() == null) {
			capture.setEnabled(false);
			gallery.setEnabled(false);
		} else {
			capture.setEnabled(true);
			gallery.setEnabled(true);
		}
	}

	private boolean addImage(String imgStr) {
		PicHolder holder = findFreePicHolder();
		if (holder == null) {
			return false;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image's dimensions are read; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgStr, options);
		// For example, an 800×600 "a.jpg" gives "800*6000_", then the time in milliseconds, then
		// ".jpg". For a path with no dot, lastIndexOf returns -1, so the whole path becomes the
		// extension.
		holder.imgname = "" + options.outWidth + "*" + options.outHeight + "0_"
				+ new Date().getTime() + "."
				+ imgStr.substring(imgStr.lastIndexOf(".") + 1, imgStr.length());
		File f = new File(imgStr);
		File nf = new File(f.getParentFile(), holder.imgname);
		boolean renameSuccess = false;
		// With renameSuccess false, uploadf is the original file f; nf appears only in the toast
		// and the log.
		File uploadf = renameSuccess ? nf : f;
		Toast.makeText(
				this,
				"rename succ?=" + renameSuccess + " imgname="
						+ f.getAbsolutePath() + " finalname="
						+ nf.getAbsolutePath(), Toast.LENGTH_LONG).show();
		System.out.println("imgname=" + f.getAbsolutePath() + " finalname="
				+ nf.getAbsolutePath());
		holder.path = uploadf.getAbsolutePath();
		// Marking the slot present is what makes it count when sending and when findFreePicHolder
		// looks for a free slot.
		holder.present = true;

		// Decoded against the small preview bounds for the thumbnail strip.
		holder.preview = BitmapUtil
				.decodeSampledBitmapFromFile(uploadf.getAbsolutePath(),
						PREVIEW_WIDTH, PREVIEW_HEIGTH);

		// add preview to the picture list
		ImageView imgv = new ImageView(this);
		imgv.setImageBitmap(holder.preview);
		imgv.setTag(holder);
		// The -1 id routes this thumbnail's clicks to the preview case in onClick.
		imgv.setId(-1);
		imgv.setOnClickListener(this);
		holder.view = imgv;

		picListLayout.addView(imgv);

		this.changeButtonState();

		return true;
	}

	private void deleteImage(View view) {
		// Does nothing when no thumbnail was recorded.
		if (view != null) {
			picListLayout.removeView(view);
			PicHolder holder = (PicHolder) view.getTag();
			// path and imgname are kept, but sending skips a slot that is not present, and reusing
			// the slot overwrites them.
			holder.present = false;
			holder.preview = null;
			holder.view = null;

			this.changeButtonState();
		}

	}

	// image container class
	class PicHolder {
		/**
		 * Absolute path of the file uploaded for this slot.
		 */
		public String path;
		public Bitmap preview;
		public String imgname;// upload name
		public boolean present;
		public ImageView view;
	}

}
