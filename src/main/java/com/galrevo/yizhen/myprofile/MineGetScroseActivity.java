/*
 * Shows the points-task screen: it loads the user's task statistics, fills in three task rows
 * (posting, adding medication, photographing reports) and opens the matching screen when a row is
 * tapped. getNetData fetches the statistics in onCreate and again in onRestart. parse stores each
 * count in its field and hands it to updataView, which turns a count into a points label. The
 * report row opens a bottom popup that leads to the camera, the album or a separate capture
 * activity. A camera or album result comes back through onActivityResult and is uploaded by
 * uploadImage.
 */
package com.galrevo.yizhen.myprofile;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.Topic.TopicEditorActivity;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.client.APIFunctionPostFile;
import com.galrevo.yizhen.client.BGPostTask;
import com.galrevo.yizhen.model.MineGetScoreBean;
import com.galrevo.yizhen.myltr.YizhenImageRepActivity;
import com.galrevo.yizhen.myltr.YizhenMedAddActivity;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.galrevo.yizhen.util.UtilTools;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineGetScroseActivity extends myBaseActivity implements
		View.OnClickListener {

	private View view_post, view_addmed, view_takeform;
	private TextView tv_post, // 发帖的提示语
			tv_mypost_account, // 我的帖子的积分
			tv_addmed, // 添加用药的提示语
			tv_addmed_account, // 添加用药的积分
			tv_takeform, // 拍报告的提示语
			tv_takeform_account; // 拍报告的积分
	private ImageView iv_mypost_arr,
			iv_addmed_arr,
			iv_takeform_arr,
			iv_back;
	private String uid;
	private String token;
	/**
	 * Counts from the latest statistics response; updataView multiplies each by its row's scale to
	 * build the points label.
	 */
	private int scroesPostAccount, // 发帖积分的账户
			scroesMedAccount, // 添加用药积分的账户
			scroesTakeformAccount; // 拍报告积分的账户

	// 照相底部栏
	private PopupWindow pop;
	private LinearLayout ll_popup;
	/**
	 * Set by takePicture before the camera opens and read back in onActivityResult for request
	 * code 101, so the value must still be here when the camera returns.
	 */
	private String path;// 图片全路径

	/**
	 * InitPopView must run before any click reaches onClick, because the camera and album branches
	 * use pop and ll_popup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mine_getscrose);
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);
		initView();
		InitPopView();
		initData();
		initEvent();
	}

	private void initView() {
		ImageView iv_fragtopic_editor = (ImageView) findViewById(R.id.iv_fragtopic_editor);
		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		ImageView iv_fragtopic_remind = (ImageView) findViewById(R.id.iv_fragtopic_remind);
		TextView current_activity_text = (TextView) findViewById(R.id.current_activity_text);
		iv_fragtopic_editor.setVisibility(View.INVISIBLE);
		iv_fragtopic_remind.setVisibility(View.INVISIBLE);
		current_activity_text.setText("积分任务");
		view_post = (View) findViewById(R.id.view_post);
		tv_post = (TextView) findViewById(R.id.tv_mypost);
		tv_mypost_account = (TextView) findViewById(R.id.tv_mypost_account);
		iv_mypost_arr = (ImageView) findViewById(R.id.iv_mypost_arr);

		view_addmed = (View) findViewById(R.id.view_addmed);
		tv_addmed = (TextView) findViewById(R.id.tv_addmed);
		tv_addmed_account = (TextView) findViewById(R.id.tv_addmed_account);
		iv_addmed_arr = (ImageView) findViewById(R.id.iv_addmed_arr);

		view_takeform = (View) findViewById(R.id.view_takeform);
		tv_takeform = (TextView) findViewById(R.id.tv_takeform);
		tv_takeform_account = (TextView) findViewById(R.id.tv_takeform_account);
		iv_takeform_arr = (ImageView) findViewById(R.id.iv_takeform_arr);
	}

	private void initEvent() {
		view_post.setOnClickListener(this);
		view_addmed.setOnClickListener(this);
		view_takeform.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	public void initData() {
		getNetData();
	}

	/**
	 * onErrorResponse does nothing, so after a failure the labels keep their layout text or the
	 * values from the last successful load.
	 */
	private void getNetData() {
		String url = "https://api.service.example/yiserver/v3/task/statistics?uid="
				+ uid + "&token=" + token;
		httpGet(url, new RequestCallBack() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

			}

			@Override
			public void onResponse(String response) {
				Log.e("arg0", response);
				parse(response);
			}
		});
	}

	/**
	 * 解析json
	 * 
	 * @param response
	 */
	private void parse(String response) {
		MineGetScoreBean bean = GsonTools.changeGsonToBean(response,
				MineGetScoreBean.class);
		// Only res "0" updates the screen; any other code leaves every label as it is.
		if ("0".equals(bean.res)) {
			// 每日的帖子
			MineGetScoreBean.DailyBean dailyBean = bean.data.daily.get(0);
			scroesPostAccount = dailyBean.doneAmount;
			CommonUtil.SetWordColor(tv_post,
					"发帖(" + scroesPostAccount + "/5)", "" + scroesPostAccount,
					getResources().getColor(R.color.mine_blue));
			// With scale 2, three posts show "+6"; zero posts show the arrow instead.
			updataView(iv_mypost_arr, tv_mypost_account, scroesPostAccount, 2);
			// 用药和报告单
			List<MineGetScoreBean.UnlimitBean> list = bean.data.unlimited;
			// Entries are matched by name. Names other than medicine and ltr are skipped, and if
			// no entry has a given name, that row is not updated.
			for (MineGetScoreBean.UnlimitBean unlimited : list) {
				if ("medicine".equals(unlimited.name)) {
					scroesMedAccount = unlimited.doneAmount;
					CommonUtil.SetWordColor(tv_addmed,
							"添加用药(" + scroesMedAccount + ")", ""
									+ scroesMedAccount,
							getResources().getColor(R.color.mine_blue));
					updataView(iv_addmed_arr, tv_addmed_account,
							scroesMedAccount, 10);
				} else if ("ltr".equals(unlimited.name)) {// 报告单的数量
					scroesTakeformAccount = unlimited.doneAmount;
					CommonUtil.SetWordColor(tv_takeform, "拍报告单("
							+ scroesTakeformAccount + ")", "" + scroesTakeformAccount,
							getResources().getColor(R.color.mine_blue));
					updataView(iv_takeform_arr, tv_takeform_account,
							scroesTakeformAccount, 10);
				}
			}
		}
	}

	/**
	 * 更新
	 * 
	 * @param image
	 * @param tv
	 * @param account
	 * @param scale
	 */
	private void updataView(ImageView image, TextView tv, int account,
			int scale) {
		// A count of zero shows the arrow and hides the points text. Any other count hides the
		// arrow and shows account times scale, for example 4 with scale 10 gives "+40".
		if (account == 0) {
			image.setVisibility(View.VISIBLE);
			tv.setVisibility(View.INVISIBLE);
		} else {
			image.setVisibility(View.INVISIBLE);
			tv.setVisibility(View.VISIBLE);
			tv.setText("+" + account * scale);
		}
	}

	@Override
	public void onClick(View v) {
		// One handler serves the page rows, the back button and the popup buttons registered in
		// InitPopView; ids with no case, such as the popup's parent, fall to default and do
		// nothing.
		switch (v.getId()) {
		case R.id.iv_fragtopic_plate:// 返回
			finish();
			break;
		case R.id.view_post:// 去发帖
			Intent intent = new Intent(this, TopicEditorActivity.class);
			this.startActivity(intent);
			break;
		case R.id.view_addmed:// 去添加用药
			Intent addMedIntent = new Intent(this, YizhenMedAddActivity.class);
			startActivity(addMedIntent);
			break;
		case R.id.view_takeform:// 去拍报告单
			// Slides the button panel in before the popup is shown at the bottom of the window.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			pop.showAtLocation(MineGetScroseActivity.this.getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.item_popupwindows_cancel:
			ll_popup.clearAnimation();
			pop.dismiss();
			break;
		case R.id.item_popupwindows_camera:
			// When the saved isAgainLogin flag is true, the report-capture activity opens instead
			// of the system camera, and the popup is not dismissed in that branch.
			boolean isAgainLogin = AppSetting.getIsAgainLogin(this);
			if (isAgainLogin) {
				takePicActivity();
			} else {
				takePicture();
			}
			break;
		case R.id.item_popupwindows_Photo:
			gotoAlbum();
			ll_popup.clearAnimation();
			pop.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 相册中取照片
	 */
	private void gotoAlbum() {
		// The picked image comes back in onActivityResult under request code 102.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(photoPickerIntent, 102);
	}

	/**
	 * 进入拍报告单界面
	 */
	private void takePicActivity() {
		Intent intent = new Intent(this, YizhenImageRepActivity.class);
		startActivity(intent);
	}

	/**
	 * 拍照，照片保存到外部存储
	 */
	public void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is the current time in milliseconds plus .jpg, under a yizhen folder in
		// external storage, so each capture gets a new name.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/yizhen", String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Request code 101 routes the result to the camera branch of onActivityResult.
		startActivityForResult(intent, 101);
		pop.dismiss();
		ll_popup.clearAnimation();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a result other than RESULT_OK such as a cancel, is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		// 当用户点击拍照后，确定时
		if (requestCode == 101 && resultCode == RESULT_OK) {
			uploadImage(path);
			// 当用户点击相册的图片时
		} else if (requestCode == 102 && resultCode == RESULT_OK) {
			// 获取用户所选择的图片的Uri
			Uri selectedImage = data.getData();
			// The album Uri is turned into a file path through the MediaStore DATA column, and
			// only the first row of the query is read.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// 查询我们需要的数据
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				// A null path and a null cursor give the same toast, and no upload is made.
				if (picturePath != null) {
					uploadImage(picturePath);
				} else {
					Toast.makeText(this, "没有权限读取该图片", 1).show();
				}
				cursor.close();
			} else {
				Toast.makeText(this, "没有权限读取该图片", 1).show();
			}

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the counts each time the user comes back, for example after posting or adding a
		// medication from this screen.
		getNetData();
	}

	/**
	 * 初始化popwindow
	 */
	public void InitPopView() {
		// Popup buttons share this activity's onClick; the popup window itself is built by
		// UtilTools.showDialog.
		View view = View.inflate(ImApp.getContext(),
				R.layout.item_popupwindows, null);
		// 加载popwindows
		pop = UtilTools.showDialog(view);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(this);
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
	}

	/**
	 * 上传报告单图片
	 * 
	 * @param path
	 *            图片路径
	 */
	private void uploadImage(String path) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ltrid", "-1");
		params.put("partnum", "0");
		params.put("image", new File(path));
		// The whole image is decoded only to read its size for picinfo, for example a 1080 by 1920
		// photo sends "1080*1920".
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		params.put("picinfo", width + "*" + height);
		params.put("source", 1);
		params.put("rotation", "90");
		params.put("type", "1");
		// Posts the file and the fixed fields to ltr/create. The success handler only logs the res
		// value and does not reload the counts.
		new BGPostTask(params, "ltr/create", this, 0) {
			@Override
			public void onSuccess(APIFunctionPostFile api, Object resObj) {
				super.onSuccess(api, resObj);
				JSONObject object = (JSONObject) resObj;
				try {
					String res = object.getString("res");
					Log.e("res", res);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.execute();
	}

}
