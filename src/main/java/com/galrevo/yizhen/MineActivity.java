/*
 * Shows the signed-in user's profile as a five-row list and lets the user edit it. onResume either
 * fetches the user from the server and rebuilds the list, or, after an avatar pick and crop,
 * uploads the cropped image and then fetches again. Row taps lead to a text edit dialog, an avatar
 * source chooser or the password screen. Edits come back through onFinishEditDialog, which for
 * phone and email runs a two-step exchange: first send a code, then verify it. The list array,
 * itemToEdit and lastValue carry state between these callbacks.
 */
package com.galrevo.yizhen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.APIFunctionPostFile;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.BGPostTask;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.UserEntity;
import com.galrevo.yizhen.util.APICache;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.CropImageUtil;
import com.galrevo.yizhen.util.EditDialog;
import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MineActivity extends FragmentActivity implements AdapterView.OnItemClickListener, EditDialog.EditDialogListener {
	
	private MineListAdapter listadapter;
	private ListView listview;
	/**
	 * Rebuilt on each user/get success, with row index equal to settingType, so onItemClick can
	 * index it directly by position.
	 */
	private MineListItem[] list;
	
	/**
	 * Row last tapped; onFinishEditDialog and its task callbacks read and update it.
	 */
	private MineListItem itemToEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		listview = (ListView)findViewById(R.id.rel_listview);
		listview.setOnItemClickListener(this);
		// Logout calls unm/remove first; stored credentials and the API cache are cleared and the
		// screen closed only in the success callback.
		findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new BGTask(true,null,"unm/remove",MineActivity.this) {
					@Override
					public void onSuccess(APIFunction api, Object resObj) {
						super.onSuccess(api, resObj);
						APIManager.shared().clearCredential(MineActivity.this);
						APICache.clearAll(MineActivity.this);
						MineActivity.this.finish();
					}	
				}.execute();
			}
		});
	}
	
	/**
	 * Fetches the user, maps its user object through getList and installs a new adapter, so each
	 * reload replaces every row rather than updating them in place.
	 */
	private void refreshData() {
		new BGTask(true,null,"user/get",this) 
		{
			@Override
			public void onSuccess(APIFunction api,Object resObj)
			{
				super.onSuccess(api, resObj);
				UserEntity ue=(UserEntity)MyJSONParser.populateObjectFromJSON(UserEntity.class,((JSONObject)resObj).optJSONObject("user"));
				list=getList(ue);
				listadapter=new MineListAdapter(MineActivity.this, list);
				listview.setAdapter(listadapter);
			}
		}.execute();
	}

	/**
	 * doUpload marks an avatar flow in progress and is set when the camera or gallery returns OK;
	 * uploadPath is set only once the crop step returns a path, and onResume needs both before
	 * uploading.
	 */
	private boolean doUpload = false;
	private String uploadPath = null;
	@Override
	public void onResume() {
		super.onResume();
		if (doUpload) {
			if (uploadPath!=null) {
				Map<String,Object> ps = new HashMap<String,Object>();
				ps.put("image",new File(uploadPath));
				new BGPostTask(ps,"upload/userimg",this) {
					@Override
					public void onSuccess(APIFunctionPostFile api, Object resObj) {
						super.onSuccess(api, resObj);
						refreshData();
					}	
				}.execute();
				// Both flags are cleared as soon as the upload starts, not in its callback, so a
				// later resume does not send the same file again.
				uploadPath = null;
				doUpload = false;
			}
		} else {
			// With no avatar flow pending, every resume reloads the profile, including the first
			// one after onCreate.
			refreshData();
		}
	}

	/*
	 * items:
	 *     0=>{key:"pic",text:"头像"},
	 *     1=>{key:"username",text:"用户名"},
	 *     2=>{key:"tel",text:"手机号"},
	 *     3=>{key:"email",text:"电子邮箱"},
	 *     4=>{key:"password",text:"修改密码"}
	 *     */
	private MineListItem[] getList(UserEntity ue){
		// The order matters: onItemClick branches on positions 0 to 4 and onFinishEditDialog on
		// settingType 2 and 3, and both equal these indexes. Each reload also saves the user's
		// name to AppSetting.
		MineListItem[] tlist = new MineListItem[5];
		tlist[0] = new MineListItem();tlist[0].title = "头像";tlist[0].value = ue.pic;tlist[0].keyname="pic";tlist[0].listtype=MineListItem.ITEM_TYPE_IMAGE;
		tlist[1] = new MineListItem();tlist[1].title = "用户名";tlist[1].value = ue.name;AppSetting.saveUsername(this, ue.name);tlist[1].keyname="username";tlist[1].listtype=MineListItem.ITEM_TYPE_TEXT;
		tlist[2] = new MineListItem();tlist[2].title = "手机号";tlist[2].value = ue.tel;tlist[2].keyname="tel";tlist[2].listtype=MineListItem.ITEM_TYPE_TEXT;
		tlist[3] = new MineListItem();tlist[3].title = "电子邮箱";tlist[3].value = ue.email;tlist[3].keyname = "email";tlist[3].listtype=MineListItem.ITEM_TYPE_TEXT;
		// The password row holds no value; tapping it only opens another screen.
		tlist[4] = new MineListItem();tlist[4].title = "修改密码";tlist[4].value = null;tlist[4].keyname = "password";tlist[4].listtype=MineListItem.ITEM_TYPE_TEXT;
		// settingType becomes the row index, which getItemId also returns.
		for (int i=0; i<tlist.length; i++){
			tlist[i].settingType = i;
		}
		return tlist;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// Rows 1 to 3 (username, tel, email) open the edit dialog prefilled with the current
		// value. lastValue is reset so that a new phone or email edit starts at the send-code
		// step.
		itemToEdit = list[position];
		if (position>=1 && position<=3) {
			lastValue = null;
			EditDialog dialog = EditDialog.newInstance("修改我的信息", itemToEdit.title, itemToEdit.value);
			dialog.setEditDialogListener(this);
			dialog.show(getSupportFragmentManager(), "edit");
		} else if (position == 0) {
			new AlertDialog.Builder(this)
			.setTitle("选择获取头像的方法")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setItems(new String[]{"相机","图库"}, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Request codes 194 (gallery) and 193 (camera) are matched in
					// onActivityResult. The camera writes to the temp file that onActivityResult
					// later hands to the crop screen.
					if (which == 1) {
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent, 194);
					} else if (which == 0) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("noFaceDetection", true);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, MineActivity.this.getTempUri());
						intent.putExtra("return-data", true);
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						// If no camera app exists, the exception is swallowed and the choice does
						// nothing.
						try {
							startActivityForResult(intent, 193);
						}catch (ActivityNotFoundException e) {}
					}					
				}
			})
			.show();
		} else if (position == 4) {
			Intent it = new Intent(this,ChangePasswordActivity.class);
			startActivity(it);
		}
	}

	/**
	 * Null means the next phone or email dialog result is a new value. Non-null holds that pending
	 * value while the next result is read as the verification code.
	 */
	private String lastValue = null;
	@Override
	public void onFinishEditDialog(String inputText) {
		final String value = inputText;
		if (value!=null && value.equals(itemToEdit.value))
			return;
		// Example: changing tel while lastValue is null stores the new number and calls
		// telephone_pre, whose success opens the verify dialog. The code typed there arrives with
		// lastValue set, so the else branch sends user/edit with verificationCode and tel set to
		// the stored number.
		if (lastValue == null && (itemToEdit.settingType == 2 || itemToEdit.settingType == 3)) {
			lastValue = value;
			BGTask task = new BGTask(true,null,itemToEdit.settingType==3?"user/signup/email_pre":"user/signup/telephone_pre",this) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					EditDialog dialog = EditDialog.newInstance("请输入验证码", "来自"+itemToEdit.title, "");
					dialog.setEditDialogListener(MineActivity.this);
					dialog.show(getSupportFragmentManager(), "verify");
				}
			};
			// Both keys get the same value, whichever endpoint was chosen.
			task.setParam("email",value);task.setParam("telephone",value);
			task.execute();	
		} else {
			BGTask task = new BGTask(true,null,"user/edit",this) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					// For phone and email the row takes the stored pending value, not the typed
					// code, and lastValue is cleared for the next edit.
					if (itemToEdit.settingType == 2 || itemToEdit.settingType == 3) {
						itemToEdit.value = lastValue;
						lastValue = null;
					} else
						itemToEdit.value = value;
					// The adapter holds the same array, so changing itemToEdit.value and redrawing
					// shows the new value without a reload.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listadapter.notifyDataSetChanged();
							listview.invalidateViews();
							listview.requestLayout();
						}
					});
				}
			};
			// Username skips the code step and goes straight to user/edit under its keyname.
			if (itemToEdit.settingType == 2 || itemToEdit.settingType == 3) {
				task.setParam("verificationCode",value);
				task.setParam(itemToEdit.keyname,lastValue);
			} else
				task.setParam(itemToEdit.keyname,value);
			
			
			task.execute();
		}
	}
	
	private static final String TEMP_PHOTO_FILE = "temporary_holder.jpg";
	private Uri getTempUri()
	{
		return Uri.fromFile(getTempFile());
	}
	private File getTempFile()
	{
		// Uses the external storage root when it is mounted, otherwise the app's external files
		// dir. The camera output and the crop input both use this same path.
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			final File photoFile = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
			return photoFile;
		}
		final File photoFile = new File(getExternalFilesDir(null), TEMP_PHOTO_FILE);
		return photoFile;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes are 193 for the camera, 194 for the gallery and 196 for the crop. Both
		// pick paths lead to the crop screen with 196. A cancelled or empty crop clears doUpload,
		// so onResume goes back to plain reloads.
		switch (requestCode) {
			case 193:
				if (resultCode == Activity.RESULT_OK) {
					doUpload = true;
					CropImageUtil.runCropImage(MineActivity.this,
							getTempFile().getAbsolutePath(), 1, 1,128, 128, 196);
				}
				break;
			case 194:
				if (resultCode == Activity.RESULT_OK) {
					doUpload = true;
					// The gallery URI is resolved to a file path through MediaStore's DATA column.
					Uri selectedImage = data.getData();
					System.out.println("image uri="+selectedImage);
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					String picturePath = null;
					if (cursor != null) {
						try {
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							if (cursor.moveToFirst() && columnIndex >= 0)
								picturePath = cursor.getString(columnIndex);
						} finally {
							cursor.close();
						}
					}
					// With no readable path the flow ends, and doUpload is cleared so the next
					// resume reloads instead of waiting for a crop.
					if (picturePath == null) {
						doUpload = false;
						break;
					}
					CropImageUtil.runCropImage(MineActivity.this, picturePath, 1,
							1, 128, 128, 196);
				}
				break;
			
			case 196:
				if (resultCode != Activity.RESULT_OK) {
					doUpload = false;
					return;
				}
				// The crop screen returns its output file under image-path; onResume uploads it.
				String path = data.getStringExtra("image-path");
				if (path == null) {
					doUpload = false;
					return;
				}
				uploadPath = path;
				break;
			default:
				break;
		}
	}
	/**
	 * One profile row. title and value are displayed, or value is used to build the avatar URL;
	 * settingType equals the row index; keyname is the user/edit parameter name; listtype picks
	 * the layout.
	 */
	class MineListItem {
		public static final int ITEM_TYPE_IMAGE=0;
		public static final int ITEM_TYPE_TEXT=1;
		public String title;
		public String value;
		public int settingType;
		public String keyname;
		public int listtype;
	}
	
	/**
	 * Reads the array it was given, which MineActivity also holds, so changes to items appear on
	 * the next redraw.
	 */
	public class MineListAdapter extends BaseAdapter {
		
		protected Activity activity;
		protected MineListItem[] items;
		
		public MineListAdapter(Activity activity, MineListItem[] items)
		{
			this.activity=activity;
			this.items=items;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// The id is the settingType, that is, the row index.
			return items[position].settingType;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Recycled views match the row's layout because getItemViewType returns listtype. Text
		 * rows fill the value TextView; the image row loads the avatar URL built from value, with
		 * a default drawable.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MineListItem c = items[position];
			// When convert view is null, inflate layout
			if (convertView == null) {
				if (c.listtype==MineListItem.ITEM_TYPE_TEXT)
					convertView = activity.getLayoutInflater().inflate(R.layout.mine_listview_item, parent, false);
				else
					convertView = activity.getLayoutInflater().inflate(R.layout.mine_listview_item_img, parent, false);
			}
			convertView.setTag(c.settingType);
			((TextView)convertView.findViewById(R.id.title)).setText(c.title);
			if (c.listtype==MineListItem.ITEM_TYPE_TEXT)
				((TextView)convertView.findViewById(R.id.value)).setText(c.value);
			else {
				((SmartImageView) convertView.findViewById(R.id.value)).setImageUrl(APIManager.getAvatarURL(c.value), R.drawable.default_avatar);
			}
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			return items[position].listtype;
		}

		/**
		 * ITEM_TYPE_IMAGE 0 and ITEM_TYPE_TEXT 1 must stay within 0 to count-1 for ListView
		 * recycling.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isEmpty() {
			return items.length==0;
		}
		
	}

}
