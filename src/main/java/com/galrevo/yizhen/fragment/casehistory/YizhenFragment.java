/*
 * Dashboard of the patient's records. initView builds the main view, a confirmation dialog the
 * user must tap to close, and a bottom popup offering camera, album or cancel. initData, and each
 * later onStart, fetch a statistics summary whose fields fill the text rows. A camera shot returns
 * through onActivityResult using picPath. An album pick is picked up in onStart through the shared
 * Bimp.drr list together with flag. Both routes end in uploadImage, which shows the dialog on
 * success. Static views and static flags on MainActivity and YizhenImageRepActivity are state
 * shared with other screens.
 */
package com.galrevo.yizhen.fragment.casehistory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.act.Topic.AlbumActivity;
import com.galrevo.yizhen.client.APIFunctionPostFile;
import com.galrevo.yizhen.client.BGPostTask;
import com.galrevo.yizhen.model.YizhenBean;
import com.galrevo.yizhen.model.YizhenMedicalRecordsListBean;
import com.galrevo.yizhen.myltr.YizhenCounselActivity;
import com.galrevo.yizhen.myltr.YizhenImageRepActivity;
import com.galrevo.yizhen.myltr.YizhenMedAddActivity;
import com.galrevo.yizhen.myltr.YizhenMedBigTableActivity;
import com.galrevo.yizhen.myltr.YizhenMedicalRecordsWebActivity;
import com.galrevo.yizhen.myltr.YizhenMessageActivity;
import com.galrevo.yizhen.myltr.YizhenReportSetActivity;
import com.galrevo.yizhen.myltr.ZhuSuActivity;
import com.galrevo.yizhen.tools.Bimp;
import com.galrevo.yizhen.tools.MyBaseFragment;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.galrevo.yizhen.util.UtilTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YizhenFragment extends MyBaseFragment implements View.OnClickListener {

	private FragmentActivity activity;
	/**
	 * Set in initView and cleared at the end of onStart. While it is true, onStart skips
	 * getNetData, so the first load is left to initData.
	 */
	private boolean isFirst = false;
	private TextView tv_take_p ;
	private TextView tv_report_card ;
	private TextView tv_form;
	private TextView tv_result;
	private PopupWindow pop;
	private LinearLayout ll_popup;
	private Dialog dialog;
	/**
	 * gotoAlbum sets this, and the camera route and onStart clear it. onStart uploads an album
	 * pick only while it is true, so a path left in Bimp.drr without an album visit is not sent.
	 */
	private boolean flag = false;
	/**
	 * Static, so each initView overwrites these with the newest instance's dots. onStart sets
	 * their visibility from the counsel and message push settings.
	 */
	public static ImageView iv_point;
	public static ImageView iv_message_point;
	private RelativeLayout rl_myrecord ;
	private RelativeLayout rl_zhusu;
	private RelativeLayout rl_counsel;
	private RelativeLayout rl_message;
	/**
	 * The file the camera is told to write to. It survives a rebuild of the fragment through
	 * onSaveInstanceState and onCreate, and onActivityResult reads it for the upload.
	 */
	private String picPath;
	private TextView tv_myrecord;
	private TextView tv_zhusu;
	private TextView tv_counsel;
	private TextView tv_message;
	
	@Override
	public View initView(LayoutInflater inflater) {
		Log.e("YizhenFragment", "YizhenFragment");
		// Clearing the shared selection list here keeps a path left by another screen from being
		// uploaded by onStart.
		Bimp.drr.clear();
		activity = getActivity();
		isFirst = true;
		final View view_dialog = View.inflate(activity, R.layout.dialog_ltr, null);
		TextView tv_dialog = (TextView)view_dialog.findViewById(R.id.tv_dialog);
		dialog = new Dialog(activity, R.style.dialog2);
		dialog.setContentView(view_dialog);
		// The dialog cannot be closed with back or an outside tap; only the tv_dialog tap in
		// onClick dismisses it.
		dialog.setCancelable(false);
		tv_dialog.setOnClickListener(this);
		View view = View.inflate(activity, R.layout.fragment_history, null);
		 tv_take_p = (TextView) view.findViewById(R.id.tv_take_p);
		 tv_report_card = (TextView) view.findViewById(R.id.tv_report_card);
		 tv_form = (TextView) view.findViewById(R.id.tv_form);
		 tv_result = (TextView) view.findViewById(R.id.tv_result);
//		自建布局
		 rl_myrecord = (RelativeLayout) view.findViewById(R.id.rl_myrecord);
		 tv_myrecord = (TextView) view.findViewById(R.id.tv_myrecord);
		 rl_zhusu = (RelativeLayout) view.findViewById(R.id.rl_zhusu);
		 tv_zhusu = (TextView) view.findViewById(R.id.tv_zhusu);
		 rl_counsel = (RelativeLayout) view.findViewById(R.id.rl_counsel);
		 tv_counsel = (TextView) view.findViewById(R.id.tv_counsel);
		 rl_message = (RelativeLayout) view.findViewById(R.id.rl_message);
		 tv_message = (TextView) view.findViewById(R.id.tv_message);
		 iv_point = (ImageView) view.findViewById(R.id.iv_point);
		 // Both dots start hidden, and onStart sets their real state.
		 iv_point.setVisibility(View.INVISIBLE);
		 iv_message_point = (ImageView) view.findViewById(R.id.iv_point_message);
		 iv_message_point.setVisibility(View.INVISIBLE);
		initEvent();
			InitPopView();
		Bimp.drr.clear();
		return view;
	}
	
	private void initEvent() {
		tv_take_p.setOnClickListener(this);
		tv_report_card.setOnClickListener(this);
		tv_form.setOnClickListener(this);
		rl_myrecord.setOnClickListener(this);
		rl_zhusu.setOnClickListener(this);
		rl_counsel.setOnClickListener(this);
		rl_message.setOnClickListener(this);
	}
	
	public void InitPopView() {
		View popupView = View.inflate(ImApp.getContext(), R.layout.item_popupwindows, null);
		pop = UtilTools.showDialog(popupView);
		// ll_popup is the panel that slides in. parent is the backdrop around it, and a tap on the
		// backdrop dismisses the popup in onClick.
		ll_popup = (LinearLayout) popupView.findViewById(R.id.ll_popup);
		RelativeLayout parent = (RelativeLayout) popupView.findViewById(R.id.parent);
		Button bt1 = (Button) popupView.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) popupView.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) popupView.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(this);
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
	}
	
	@Override
	public void initData() {
		getNetData();
	}
	/**
	 * Token and uid from AppSetting go into the query string. A response is handed to parse;
	 * errors are only logged.
	 */
	private void getNetData() {
		String url = "https://api.host.example/yiserver/v3/personal/suifang/statistics";
		String token = AppSetting.getToken(activity);
		String uid = AppSetting.getUid(activity);
		url = url+"?token="+token+"&uid="+uid;
		httpGet(url, new RequestCallBack() {
			@Override
			public void onResponse(String response) {
				parse(response);
				Log.e("YizhenFragment", response);
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("YizhenFragment", error.toString());
			}
		});
	}

	/**
	 * The views change only when res is "0" and data is present. Each field is applied only when
	 * non-empty, so a missing field leaves that view's earlier text. The two lists are joined with
	 * a trailing space, so ["A","B"] shows "A B ".
	 */
	private void parse(String response) {
		YizhenBean changeGsonToBean = (YizhenBean) GsonTools.changeGsonToBean(response,YizhenBean.class);
		if("0".equals(changeGsonToBean.res)&&null!=changeGsonToBean.data){
			if (!TextUtils.isEmpty(changeGsonToBean.data.ltr)) {
				tv_result.setText(changeGsonToBean.data.ltr);
			}
			if(changeGsonToBean.data.curMed!=null&&changeGsonToBean.data.curMed.size()!=0){
				String mStr = "";
				for (String mMed : changeGsonToBean.data.curMed) {
					mStr += mMed+" ";
				}
				tv_myrecord.setText(mStr);
			}
			if(changeGsonToBean.data.curSym!=null&&changeGsonToBean.data.curSym.size()!=0){
				String sStr = "";
				for (String mSym : changeGsonToBean.data.curSym) {
					sStr += mSym+" ";
				}
				tv_zhusu.setText(sStr);
			}
			if (!TextUtils.isEmpty(changeGsonToBean.data.chat)) {
				tv_counsel.setText(changeGsonToBean.data.chat);
			}
			if (!TextUtils.isEmpty(changeGsonToBean.data.news)) {
				tv_message.setText(changeGsonToBean.data.news);
			}
		}else{
			Log.e("YizhenFragment", changeGsonToBean.res);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_take_p:
				// The slide-in animation is started on the panel before the popup is shown at the
				// bottom of the window's decor view.
				ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
				pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
			case R.id.tv_report_card: {
				Intent intent = new Intent(getActivity(), YizhenReportSetActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.tv_form: {
				Intent intent = new Intent(ImApp.getContext(), YizhenMedBigTableActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.parent:
				ll_popup.clearAnimation();
				pop.dismiss();
				break;
			case R.id.tv_dialog:
				dialog.dismiss();
				break;
			case R.id.item_popupwindows_camera:
				Bimp.bmp.clear();
				Bimp.drr.clear();
				flag = false;
				// The first camera tap after this setting was saved as true opens
				// YizhenImageRepActivity instead of the camera, leaves the popup open, and resets
				// the setting so later taps go straight to the camera.
				boolean isAgainLogin = AppSetting.getIsAgainLogin(activity);
				if (isAgainLogin) {
					AppSetting.saveIsAgainLogin(activity, false);
					takePicActivity();
				}else {
					takePicture();
					ll_popup.clearAnimation();
					pop.dismiss();
				}
				break;
			case R.id.item_popupwindows_Photo:
				gotoAlbum();
				ll_popup.clearAnimation();
				pop.dismiss();
				break;
			case R.id.item_popupwindows_cancel:
				ll_popup.clearAnimation();
				pop.dismiss();
				break;
			case R.id.rl_myrecord:
				// Only page 1 is asked for. The answer decides which screen opens, not what is
				// shown.
				getNewMedRecData("https://api.host.example/yiserver/v3.2/medicine/list"+"?uid="+AppSetting.getUid(activity)+"&token="+AppSetting.getToken(activity)+"&page=1");
				break;
			case R.id.rl_zhusu: {
				Intent intent = new Intent(getActivity(), ZhuSuActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.rl_counsel: {
				Intent intent = new Intent(getActivity(), YizhenCounselActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.rl_message: {
				Intent intent = new Intent(getActivity(), YizhenMessageActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	private void getNewMedRecData(String url) {
		httpGet(url, new RequestCallBack() {
			@Override
			public void onResponse(String response) {
				if (!isAdded()) // left before the answer came
					return;
				YizhenMedicalRecordsListBean changeGsonToBean = (YizhenMedicalRecordsListBean)GsonTools.changeGsonToBean(response, YizhenMedicalRecordsListBean.class);
				// A missing or empty list opens the add-medicine screen; one or more records open
				// the web view of records.
				if(changeGsonToBean.data==null||changeGsonToBean.data.size()==0){
					Intent intent = new Intent(activity, YizhenMedAddActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), YizhenMedicalRecordsWebActivity.class);
					startActivity(intent);
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("YizhenMedicalRecordsWebActivity", error.toString());
			}
		});
	}

	private void takePicActivity() {
		Intent intent = new Intent(activity, YizhenImageRepActivity.class);
		activity.startActivity(intent);
	}
	
	private void gotoAlbum() {
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Intent intent = new Intent(activity, AlbumActivity.class);
		// onStart uploads only the first entry of Bimp.drr, whatever is picked.
		intent.putExtra("amount", 1);
		startActivity(intent);
		// Set after the album is launched, so the onStart that runs when this fragment is visible
		// again uploads the pick.
		flag = true;
	}
	/*
	 * 调用相机
	 */
	public void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The name has second resolution, in the form yyyy_MM_dd_HH_mm_ss.jpg, placed in the
		// camera folder.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String filename = timeStampFormat.format(new Date()) + ".jpg";
		picPath = getPhotopath() + filename;
		Uri imageUri = Uri.fromFile(new File(picPath));

		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Request code 1001 is the one case onActivityResult handles.
		startActivityForResult(intent, 1001);
	}
	private String getPhotopath() {
		String fileName = "";
		// 文件夹路径
		String pathUrl = Environment.getExternalStorageDirectory()+"/DCIM/Camera/";
		File file = new File(pathUrl);
		// Creates the folder and any missing parents. The boolean result is not checked.
		file.mkdirs();// 创建文件夹
		return pathUrl + fileName;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment rebuilt while the camera was in front gets the photo's path back.
		if (savedInstanceState != null)
			picPath = savedInstanceState.getString("picPath");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picPath", picPath);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1001:
			// Only RESULT_OK uploads. A cancelled shot leaves picPath unused.
			if (resultCode == 	Activity.RESULT_OK) {
				uploadImage(picPath);
			}
			break;
		default:
			break;
		}
	}
	
	private void uploadImage(String pic) {
		// 上传报告
		Log.e("old", pic);
		// The compressed file from Bimp is the one sent, while picinfo gives width*height of the
		// image loaded from the uncompressed path pic.
		File file = new File(Bimp.compressImageUpload(pic));
		Map<String, Object> ps = new HashMap<String, Object>();
		ps.put("ltrid", "-1");
		ps.put("partnum", "0");
		ps.put("image", file);
		ps.put("picinfo", Bimp.getImage(pic).getWidth() + "*" + Bimp.getImage(pic).getHeight());
		// source goes in as an Integer; the other form fields are strings.
		ps.put("source", 1);
		ps.put("rotation", "90");
		ps.put("type", "0");
		String url = "ltr/create";
		new BGPostTask(ps, url, activity, -1) {
			@Override
			public void onSuccess(APIFunctionPostFile api, Object resObj) {
				super.onSuccess(api, resObj);
				JSONObject object = (JSONObject) resObj;
				try {
					String res = object.getString("res");
					Log.e("res", res);
					// Clearing the list after a successful post keeps onStart from sending the
					// same album path again. A JSONException on res skips both the clear and the
					// dialog.
					Bimp.drr.clear();
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		 
		// This runs only on the return from the album: it takes the first selected path, and flag
		// is cleared at once so a second onStart during the upload does not send it twice.
		if (Bimp.drr.size() !=0 & flag) {
			String path = Bimp.drr.get(0);
			uploadImage(path);
			flag = false;
		}
		// Each static flag is reset right after it is acted on, so it fires once. isShowImage
		// opens the camera and closes the popup. Otherwise isFromRepFailed reopens the popup.
		if (YizhenImageRepActivity.isShowImage) {
			takePicture();
			pop.dismiss();
			ll_popup.clearAnimation();
			YizhenImageRepActivity.isShowImage = false;
		}else if (MainActivity.isFromRepFailed){
			ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
			pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			MainActivity.isFromRepFailed = false;
		}
		// Every start except the first refetches the summary, so the rows refresh on each return
		// to this screen.
		if (!isFirst) {
			getNetData();
		}
		if (AppSetting.getIsCounselPush(activity)) {
			iv_point.setVisibility(View.VISIBLE);
		}else {
			iv_point.setVisibility(View.INVISIBLE);
		}
		if (AppSetting.getIsMessagePush(activity)) {
			iv_message_point.setVisibility(View.VISIBLE);
		}else {
			iv_message_point.setVisibility(View.INVISIBLE);
		}
		
		// Cleared only after the first full pass, so the initial start does not fetch twice.
		isFirst = false;
		if(AppSetting.getReceiverFlag(activity)){
		}
	}
}
