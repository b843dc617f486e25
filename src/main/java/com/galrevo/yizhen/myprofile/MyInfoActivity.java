/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone, gender, birth date and
 * area. Cached values from AppSetting fill the screen first. getNetData then replaces them from
 * the server, and does so again on every onRestart. Nickname, phone and area are edited in child
 * activities, and their results arrive in onActivityResult. Gender and birth date are picked in
 * bottom popups that InitPopView builds once, and the choice is posted straight to the server. A
 * new avatar comes from the camera, or from AlbumActivity through the shared Bimp.drr list. It is
 * cropped under request code 196 and uploaded as a file, and the returned address is then saved as
 * the avatar.
 */
package com.galrevo.yizhen.myprofile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.Topic.AlbumActivity;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.model.MineInfoBean;
import com.galrevo.yizhen.tools.Bimp;
import com.galrevo.yizhen.tools.HttpFileAsycTask;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.CircleImageView;
import com.galrevo.yizhen.util.CropImageUtil;
import com.galrevo.yizhen.util.GsonTools;
import com.galrevo.yizhen.view.Wheel;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MyInfoActivity extends myBaseActivity implements
		View.OnClickListener {
	private View viewPick;
	private PopupWindow pop_image = null;
	private PopupWindow pop_sex = null;
	private PopupWindow pop_birth = null;
	private Intent intent;
	private TextView tv_title, tvAccount, tvTele, tvSex, tvAge, tvDistrict,tv_title_three;
	private LinearLayout ll_popup_image, ll_popup_sex,ll_popup_three;
	private Button btn_confirm, btn_cancel;
	private Wheel wheel, wheel1, wheel2, wheel3;
	private RelativeLayout rlPhoto, rlAccount, rlTele, rlChangePw, rlAge,
			rlGender, rlDistrict;
	
	private RelativeLayout parent;
	boolean doUpload = false; // 是否上传
	private String token, uid;
	private LinearLayout llBack;
	private CircleImageView iv_myPhoto;
	private String uploadPath = null; // 上传路径
	public static Boolean isIntroductionUpdated = false;
	public static Boolean isDistrictUpdated = false;
	private ImageView iv_back;

	public Bitmap upLoadBmp = null;
	private Uri photoUri;
	/**
	 * Target file the camera writes into. It is kept in a field because the capture result under
	 * request code 193 carries no path, and the crop step reads it from here.
	 */
	private String picPath;
	/**
	 * Gender labels in wheel order. The index into this list is what is sent as the gender, so the
	 * order must stay 男 then 女.
	 */
	private List<String> contentType = new ArrayList<String>();
	
	/**
	 * Year, month and day labels that uploadAge rebuilds each time the birth picker opens.
	 */
	private List<String> list1 = new ArrayList<String>();
	private List<String> list2 = new ArrayList<String>();
	private List<String> list3 = new ArrayList<String>();
	private List<String> list = new ArrayList<String>();
	
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		
		// Every request on this screen appends the token and uid read once here.
		this.token = AppSetting.getToken(this);
		this.uid = AppSetting.getUid(this);
		// Views are bound before initData's request can deliver into them. The popups are built
		// last, which works because clicks are only dispatched after onCreate returns.
		initView();
		initData();
		this.initEvent();
		this.InitPopView(); // 初始化弹出视图
	}

	private void initView() {
		findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);

		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);
		this.iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		((TextView) findViewById(R.id.current_activity_text)).setText("我的信息");
		this.iv_myPhoto = (CircleImageView) findViewById(R.id.my_image);
		tvAccount = (TextView) findViewById(R.id.tv_account);
		tvAccount.setText(AppSetting.getNickname(this));
		tvTele = (TextView) findViewById(R.id.tv_tele);
		tvTele.setText(AppSetting.getTel(this));
		tvSex = (TextView) findViewById(R.id.tv_sex);
		// A stored gender of "1" shows 女 and any other value shows 男. This matches the wheel index
		// that uploadSex saves (0 is 男, 1 is 女).
		tvSex.setText(AppSetting.getGender(this).equals("1") ? "女" : "男");
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvAge.setText(AppSetting.getAge(this));
		tvDistrict = (TextView) findViewById(R.id.tv_district);
		tvDistrict.setText(AppSetting.getAddress(this));
		
		
		rlPhoto = (RelativeLayout) findViewById(R.id.rl_photo);
		rlAccount = (RelativeLayout) findViewById(R.id.rl_account);
		rlTele = (RelativeLayout) findViewById(R.id.rl_tele);
		rlChangePw = (RelativeLayout) findViewById(R.id.rl_change_pw);
		rlAge = (RelativeLayout) findViewById(R.id.rl_age);
		rlGender = (RelativeLayout) findViewById(R.id.rl_sex);
		rlDistrict = (RelativeLayout) findViewById(R.id.rl_district);
	}

	private void initData() {
		getNetData();
	}

	private void getNetData() {
		// Sends uid and token in the query string. The reply goes to parse; a failure is only
		// logged, and the cached values stay on screen.
		httpGet("https://api.profile-service.example/yiserver/v3/personal/mine/info?uid="
				+ uid + "&token=" + token, new RequestCallBack() {

			@Override
			public void onResponse(String arg0) {
				Log.e("TopicDetailActivity", arg0);
				parse(arg0);
			}

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.e("topicDetailActivity", arg0.toString());
			}
		});
	}

	/**
	 * 解析
	 * 
	 * @param arg0
	 */
	private void parse(String arg0) {
		// A result code of "0" means success. On any other code the views keep their cached values
		// and only the code is logged.
		MineInfoBean bean = GsonTools.changeGsonToBean(arg0, MineInfoBean.class);
		if ("0".equals(bean.res)) {
			// With no data block the load gets null. The default avatar is set both as placeholder
			// and as error image.
			Glide.with(this).load(bean.data != null ? bean.data.avatar : null).asBitmap()
					.centerCrop().placeholder(R.drawable.default_avatar)
					.error(R.drawable.default_avatar).into(iv_myPhoto);
			// Each field is set to blank when the data block or the value is missing or only
			// whitespace, replacing the cached text. Gender is shown exactly as the server sends
			// it, without the "1"-to-女 mapping that initView applies.
			tvAccount.setText(bean.data==null||bean.data.nickname==null||"".equals(bean.data.nickname.trim())?"":bean.data.nickname);
			tvTele.setText(bean.data==null||bean.data.phone==null||"".equals(bean.data.phone.trim())?"":bean.data.phone);
			tvSex.setText(bean.data==null||bean.data.gender==null||"".equals(bean.data.gender.trim())?"":bean.data.gender);
			tvAge.setText(bean.data==null||bean.data.birthday==null||"".equals(bean.data.birthday.trim())?"":bean.data.birthday);
			tvDistrict.setText(bean.data==null||bean.data.area==null||"".equals(bean.data.area.trim())?"":bean.data.area);
			
		} else {
			Log.e("MyInfoActivity", bean.res);
		}

	}


	private void initEvent() {
		iv_back.setOnClickListener(this);
		rlPhoto.setOnClickListener(this);
		rlAccount.setOnClickListener(this);
		rlTele.setOnClickListener(this);
		rlChangePw.setOnClickListener(this);
		rlAge.setOnClickListener(this);
		rlGender.setOnClickListener(this);
		rlDistrict.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clearing Bimp.drr before leaving stops a pending album pick from being cropped later.
		case R.id.iv_fragtopic_plate: 
			Bimp.drr.clear();
			finish();
			break;
		// 修改图片
		case R.id.rl_photo:
			ll_popup_image.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			pop_image.showAtLocation(this.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.rl_account:
			this.intent = new Intent(this, EditAccountActivity.class);
			intent.putExtra("inputString", tvAccount.getText().toString());
			startActivityForResult(intent, 163);
			break;

		case R.id.rl_tele:
			this.intent = new Intent(this, ModifyTeleActivity.class);
			startActivityForResult(intent, 162);
			break;
		case R.id.rl_change_pw:
			this.intent = new Intent(this, ModifyPwActivity.class);
			// The activity finishes before the password screen starts, so it is not left on the
			// back stack.
			this.finish();
			startActivity(intent);
			break;
		case R.id.rl_age:
			uploadAge();
			break;
		case R.id.rl_sex:
			uploadSex();
			break;
		case R.id.rl_district:
			uploadDistrict();
			break;
		// A tap on the sex popup's dimmed backdrop falls through to the cancel branch and closes
		// that popup without saving.
		case R.id.parent:
			// 隐藏pop_view
		case R.id.btn_cancel:
			// 隐藏pop_view
			pop_sex.dismiss();
			ll_popup_sex.clearAnimation();
			break;
		// The birth-date popup follows the same pattern: backdrop and cancel both close it without
		// saving.
		case R.id.parent3://出生日期
		case R.id.btn_cancel3:
			pop_birth.dismiss();
			ll_popup_three.clearAnimation();
			break;
		// InitPopView wires the birth popup's confirm button to this activity. The sex popup's
		// confirm instead gets its listener from uploadSex.
		case R.id.item_popupwindows_reg_confirm3:
			uploadPop3Data();
			break;
		default:
			break;
		}

	}

	// item_popupwindows_reg_confirm3
	private void uploadPop3Data() {
		// The date sent is whatever text the popup title shows when confirm is pressed.
		String birthday = tv_title_three.getText().toString().trim();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("birthday", birthday);
		params.put("token", token);
		params.put("uid",uid);
		httpPost("https://api.profile-service.example/yiserver/v3/personal/edit/birthday", params, new RequestCallBack() {
			
			@Override
			public void onResponse(String arg0) {
				try {
					String res = new JSONObject(arg0).getString("res");
					if("0".equals(res)){
						// On success the same title text is copied to the screen; nothing is
						// written to AppSetting here.
						tvAge.setText(tv_title_three.getText().toString().trim());
					}else{
						Log.e("ZhuSuActivity", res);
					}
					// The popup closes after any parsed reply, successful or not, and also on a
					// network error. Only a reply that cannot be parsed leaves it open.
					ll_popup_three.clearAnimation();
					pop_birth.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ll_popup_three.clearAnimation();
				pop_birth.dismiss();
			}
		});
	}

	/**
	 * 初始化弹出视图
	 */
	@SuppressLint("InflateParams")
	public void InitPopView() {
		/** Image */
		pop_image = new PopupWindow(this);// 用来显示弹出窗口的
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_reg2_popupwindows2, null);// 创建要显示的视图
		ll_popup_image = (LinearLayout) view.findViewById(R.id.ll_popup_reg2_2);
		RelativeLayout parent2 = (RelativeLayout) view
				.findViewById(R.id.parent2);
		pop_image.setWidth(LayoutParams.MATCH_PARENT);
		pop_image.setHeight(LayoutParams.WRAP_CONTENT);
		// A PopupWindow only dismisses on an outside touch when it has a background, hence the
		// empty BitmapDrawable here and in the two popups below.
		pop_image.setBackgroundDrawable(new BitmapDrawable());// 点击外围，窗口消失
		pop_image.setFocusable(true); // 窗口可以获取焦点
		pop_image.setOutsideTouchable(true);
		pop_image.setContentView(view);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera_reg);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo_reg);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel_reg);

		// All three buttons and the backdrop close the popup. The camera and album buttons start
		// their flows first.
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photo();
				pop_image.dismiss();
				ll_popup_image.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoAlbum();
				pop_image.dismiss();
				ll_popup_image.clearAnimation();
			}
		});

		bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏pop
				pop_image.dismiss();
				ll_popup_image.clearAnimation();
			}
		});

		parent2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏pop
				pop_image.dismiss();
				ll_popup_image.clearAnimation();
			}
		});

		/** Sex */
		pop_sex = new PopupWindow(this);// 用来显示弹出窗口的
		this.viewPick = View.inflate(this, R.layout.item_reg2_popupwindows,
				null);// 创建要显示的视图
		ll_popup_sex = (LinearLayout) viewPick.findViewById(R.id.ll_popup_reg2);
		tv_title = (TextView) viewPick.findViewById(R.id.item_popupwindows_reg_title); 
		btn_confirm = (Button) viewPick.findViewById(R.id.item_popupwindows_reg_confirm);
		btn_cancel = (Button) viewPick.findViewById(R.id.btn_cancel);
		wheel = (Wheel) viewPick.findViewById(R.id.info_type);
		parent = (RelativeLayout) viewPick.findViewById(R.id.parent);
		// The backdrop and cancel route through onClick. The confirm listener is attached on each
		// opening in uploadSex.
		parent.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		pop_sex.setWidth(LayoutParams.MATCH_PARENT);
		pop_sex.setHeight(LayoutParams.WRAP_CONTENT);
		pop_sex.setBackgroundDrawable(new BitmapDrawable());// 点击外围，窗口消失
		pop_sex.setFocusable(true); // 窗口可以获取焦点
		pop_sex.setContentView(viewPick);
		
		
		
		/**	pop three */
		pop_birth = new PopupWindow(this);
		// The birth popup's confirm, cancel and backdrop all go to onClick, which either saves
		// through uploadPop3Data or dismisses.
		View View_three = View.inflate(this, R.layout.item_popupwindows_three, null);
		ll_popup_three = (LinearLayout) View_three
				.findViewById(R.id.ll_popup_reg3);
		tv_title_three = (TextView)View_three.findViewById(R.id.item_popupwindows_reg_title3);
		Button btn_confirm_three = (Button) View_three.findViewById(R.id.item_popupwindows_reg_confirm3);
		Button btn_cancel_three = (Button)View_three.findViewById(R.id.btn_cancel3);
		wheel1 = (Wheel)View_three.findViewById(R.id.wheel1);
		wheel2 = (Wheel)View_three.findViewById(R.id.wheel2);
		wheel3 = (Wheel)View_three.findViewById(R.id.wheel3);
		RelativeLayout parent_three = (RelativeLayout)View_three.findViewById(R.id.parent3);
		pop_birth.setWidth(LayoutParams.MATCH_PARENT);
		pop_birth.setHeight(LayoutParams.WRAP_CONTENT);
		pop_birth.setBackgroundDrawable(new BitmapDrawable());// 点击外围，窗口消失
		pop_birth.setFocusable(true); // 窗口可以获取焦点
		pop_birth.setContentView(View_three);
		parent_three.setOnClickListener(this);
		btn_cancel_three.setOnClickListener(this);
		btn_confirm_three.setOnClickListener(this);
	}

	private void uploadDistrict() {
		intent = new Intent(this, DistrictActivity.class);
		// The picked area comes back in onActivityResult under request code 167.
		this.startActivityForResult(intent, 167);
	}

	private void uploadSex() {
		// The labels are rebuilt on every opening, so repeated openings do not duplicate them.
		contentType.clear();
		contentType.add("男");
		contentType.add("女");
		wheel.setLabels(contentType);
		wheel.setAlphaGradual(0.5f);
		wheel.setCycleEnable(false);
		// The title resets to the first label on each opening, and the wheel listener updates it
		// as the user scrolls.
		this.tv_title.setText("男");
		wheel.setOnWheelItemSelectedListener(new Wheel.WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {
				tv_title.setText(label);

			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Map<String,String> params = new HashMap<String,String>();
				// The gender value is the wheel index, not the label. Choosing 女 at position 1
				// sends "1", which is saved and shown as 女 by initView on the next start.
				final String gender = wheel.getSelection()+"";
				params.put("gender", gender);
				httpPost("https://api.profile-service.example/yiserver/v2/user/generalInfo?uid="
								+ uid
								+ "&token="
								+ token,
								params,
						new RequestCallBack() {

							@Override
							public void onResponse(String arg0) {
								try {
									String res = new JSONObject(arg0).getString("res");
									// Only a "0" reply closes the popup; any other code leaves it
									// open with the old value shown.
									if ("0".equals(res)) {
										tvSex.setText(contentType.get(wheel.getSelection()));
										AppSetting.saveGender(MyInfoActivity.this,gender);
										pop_sex.dismiss();
										ll_popup_sex.clearAnimation();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onErrorResponse(VolleyError arg0) {
								Toast.makeText(MyInfoActivity.this, "性别修改失败", Toast.LENGTH_SHORT).show();
							}
						});
			}
		});
		ll_popup_sex.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		pop_sex.showAtLocation(this.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}
	
	private void uploadAge() {
		list1.clear();
		list2.clear();
		list3.clear();
		// Years run from 1900 through the current year, so the list has the current year minus
		// 1899 entries. Months are 1 to 12, and days are always 1 to 31 whatever the month.
		for (int i = 1900; i <= Calendar.getInstance().get(Calendar.YEAR); i++) 
		{ 
			list1.add(i + "");
		} 
		for (int i = 1; i <= 12; i++) 
		{ 
			list2.add(i + "");
		} 
		for (int i = 1; i <= 31; i++) 
		{ 
			list3.add(i + "");
		} 
		
		
		// Passes the wheels, the title view and the three label lists to the inherited
		// JumpThreePopuWindow, with the remaining arguments as given.
		JumpThreePopuWindow(wheel1, wheel2, wheel3, tv_title_three, list1, list2, list3, "1980-6-15", Gravity.BOTTOM, 5, 14, true);
		 
		ll_popup_three.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		pop_birth.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	// 拍照
	@SuppressLint("SimpleDateFormat")
	public void photo() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name comes from the current time in the pattern yyyy_MM_dd_HH_mm_ss.jpg, so
		// shots taken in different seconds get different files.
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String time = (format.format(new Date()) + ".jpg");
		picPath = getPhotopath() + time;
		Uri photoUri = Uri.fromFile(new File(picPath));// 生成路径

		// With EXTRA_OUTPUT the camera writes the image to picPath. Request code 193 is handled in
		// onActivityResult.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 193);
	}

	private String getPhotopath() {
		String file = "";
		// mkdirs creates DCIM/Camera on external storage if it is absent. The returned path ends
		// with a slash so that photo can append the file name.
		String pathUrl = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
		File futureStudioIconFile = new File(pathUrl);
		futureStudioIconFile.mkdirs();
		String path = pathUrl + file;
		return path;
	}

	private void gotoAlbum() {
		// Both shared Bimp lists are emptied, so that after AlbumActivity returns, Bimp.drr holds
		// only the new pick ("amount" is 1), which onRestart then crops.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra("amount", 1);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 162:
			// Each child result is applied only for the result code checked here. The new value is
			// shown and cached in AppSetting.
			if (resultCode == 165) {
				String newTel = data.getStringExtra("newTel");
				tvTele.setText(newTel);
				AppSetting.saveTel(this, newTel);
			}
			break;
		case 163:
			if (resultCode == 164) {
				String nickname = data.getStringExtra("nickname");
				tvAccount.setText(nickname);
				AppSetting.saveNickname(this, nickname);
			}
			
			break;
		case 167:
			if (resultCode == 167) {
				String areaStr = data.getStringExtra("area");
				tvDistrict.setText(areaStr);
				AppSetting.saveAddress(this, areaStr);
			}
			break;
			
		case 193: //拍照
			// -1 is RESULT_OK, so a cancelled capture stops the flow here.
			if (resultCode == -1) {
				// Sends the shot to the crop screen, whose result comes back under request code
				// 196 below.
				CropImageUtil.runCropImage(this, picPath, 1, 1, 128, 128, 196);
			}
			break;
		case 196: //上传图片
			if (resultCode == -1) {
				// The crop screen returns the cropped file's path under "image-path".
				String path = (String) data.getStringExtra("image-path");
				Log.e("裁剪后的图片", path);
				uploadImage(path);
			}
			break;
		default:
			break;

		}
	}

	private void uploadImage(String path) {
		// Uploads the cropped file. The listener receives the address the server assigned, or
		// null, in which case nothing further happens.
		HttpFileAsycTask httpFileAsycTask = new HttpFileAsycTask(
				Arrays.asList(path), this);
		httpFileAsycTask.execute("http://img.profile-service.example");
		httpFileAsycTask.setOnResultListern(new HttpFileAsycTask.ResultListern() {

			@Override
			public void onResult(final String str) {
				if (str != null) {
					final Map<String, String> params = new HashMap<String, String>();
					params.put("avatar", str);
					params.put("uid", uid);
					params.put("token", token);
					// This second request stores the address as the avatar. Only after a "0" reply
					// is it shown and cached with savePicture.
					httpPost(
							"https://api.profile-service.example/yiserver/v3/personal/edit/avatar",
							params, new RequestCallBack() {

								@Override
								public void onResponse(String arg0) {
									try {
										String res = new JSONObject(arg0)
												.getString("res");
										if ("0".equals(res)) {
											Glide.with(MyInfoActivity.this)
													.load(str)
													.asBitmap().centerCrop()
													.placeholder(R.drawable.default_avatar)
													.error(R.drawable.default_avatar)
													.into(iv_myPhoto);
											AppSetting.savePicture(MyInfoActivity.this, str);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onErrorResponse(VolleyError arg0) {
									Toast.makeText(MyInfoActivity.this, "头像保存失败", Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
		});
	}

	@SuppressLint("SdCardPath")
	@Override
	protected void onRestart() {
		super.onRestart();

		// Refreshes the profile each time the user returns from a child screen.
		getNetData();
		// A non-empty Bimp.drr means AlbumActivity returned a pick. The first path is taken, and
		// the list is cleared before cropping so a later restart does not crop it again.
		if (Bimp.drr.size() != 0) {
			// 裁剪从相册选中的图片
			String path = Bimp.drr.get(0);
			Bimp.drr.clear();
			CropImageUtil.runCropImage(this, path, 1, 1, 128, 128, 196);

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Any key press clears the shared pick list, so a leftover pick cannot trigger a crop on a
		// later restart. The key is still passed on to the base class.
		Bimp.drr.clear();
		return super.onKeyDown(keyCode, event);
	}
}
