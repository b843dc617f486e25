/*
 * Runs the screen where a user writes and posts a topic: text, up to three images from the camera
 * or an album, an optional medication link, an optional indicator form link, and a help tag.
 * Selected image paths live in the static list Bimp.drr, shared with the album screen and read by
 * GridAdapter, and Bimp.max counts how many of them loading() has processed. onActivityResult
 * receives the camera path and the medication and form link results, and shows them as one or two
 * removable chips, tv_first then tv_second. A layout listener hides the attachment areas while the
 * soft keyboard is open. commitData validates the text, compresses and uploads images through
 * HttpFileAsycTask, then webPost sends the topic, with isClick blocking repeat submissions while a
 * request runs.
 */
package com.galrevo.yizhen.act.Topic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.model.YizhenMedicalRecordsListBean;
import com.galrevo.yizhen.myltr.YizhenMedBigTableActivity;
import com.galrevo.yizhen.myltr.YizhenMedicalRecordsWebActivity;
import com.galrevo.yizhen.tools.Bimp;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.tools.HttpFileAsycTask;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.galrevo.yizhen.util.UtilTools;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题编辑页面
 */
public class TopicEditorActivity extends myBaseActivity implements View.OnClickListener {

	private EditText et_topic;
	private ImageView mIvBack,iv_help;
	private GridView gv;
	private Button btn_help;
	private String token,uid;
	private LinearLayout rootView,ll_help,ll_link;
	private LinearLayout images_area;
	private TextView tv_commit,tv_first,tv_second;
	/**
	 * Compressed image paths for the current submission, rebuilt from Bimp.drr at each commit in
	 * the same order.
	 */
	private List<String> picList = new ArrayList<String>();
	private int unusedCounter;
	private PopupWindow popupWindow;
	private LinearLayout ll_popup;
	private File file;
	private String absolutePath;
	private String path;
	private Uri photoUri;
	private String picPath;
	// 屏幕高度
	private int height;
	private int screenHeight ;
	/**
	 * A root layout whose bottom moves by more than this many pixels counts as the keyboard
	 * opening or closing, e.g. a 1920 px screen gives a 640 px threshold.
	 */
	private int keyHeight;
	private View line;
	private Typeface tf;
	/**
	 * Toggled by btn_help; when true, commitData adds tagIds=1 to the post.
	 */
	private boolean isHelp;
	/**
	 * True once the medication picker returned result 1000; it blocks reopening that picker, adds
	 * medURL on commit, and is cleared when the medication chip is removed.
	 */
	private boolean isVisiMedRec = false;
	/**
	 * True once the form picker returned result 1001 with a url; it blocks reopening, adds formURL
	 * on commit, and is cleared when the form chip is removed.
	 */
	private boolean isVisiIllCase = false;
	/**
	 * Remembers that tv_first should be visible, because the keyboard listener hides both chips
	 * and must know which to restore.
	 */
	private boolean isFirstView = false;
	private boolean isSecondView = false;
	private View view;
	/**
	 * Gates tv_commit: set false while the loading dialog and requests are running, set back to
	 * true on validation failure, upload failure and post failure.
	 */
	private boolean isClick=true;
	/**
	 * Loading dialog created in commitData; webPost and the upload callback dismiss it, so those
	 * paths run only after commitData has set it.
	 */
	private Dialog dialog;
	/**
	 * Form link returned with request 104, sent as formURL when isVisiIllCase is true.
	 */
	private String url;
	private ImageView iv_Album,iv_form,iv_medication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_editor);
		// Read once here and reused in every request URL and in the post parameters.
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);
		tf = Typeface.createFromAsset(getAssets(), "fonts/SourceHanSansCN-Light.otf");
		// 获取窗口高度
		Display d = getWindowManager().getDefaultDisplay(); 
		height = d.getHeight();
		Log.e("window", height+"");
		// 清空上次图片选择
		Bimp.max = 0;
		// initView must run before initEvent, since initEvent attaches listeners to the views and
		// adapter that initView creates.
		initView();
		initEvent();
		InitPopView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); 
		// 多余1/3的空间为键盘高度
		keyHeight = screenHeight/3; 
		// 布局
		rootView = (LinearLayout) findViewById(R.id.rootview);
		// 发表话题
		et_topic = (EditText) findViewById(R.id.et_topic);
		//返回按钮
		mIvBack = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		mIvBack.setImageResource(R.drawable.back3);
		//发表
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		//医语小帮手标题图片
		iv_help = (ImageView) findViewById(R.id.iv_help);
		//医语小帮手线性布局
		ll_help = (LinearLayout) findViewById(R.id.ll_help);
		//医语小帮手按钮
		btn_help = (Button) findViewById(R.id.btn_help);
		//包含有关图片区域的线性布局
		images_area = (LinearLayout) findViewById(R.id.ll_images_area);
		//分割线
		line = findViewById(R.id.line);
		ll_link = (LinearLayout) findViewById(R.id.ll_link);
		//第一个关联项
		tv_first = (TextView) findViewById(R.id.tv_first);
		// Both chips start hidden and only become visible through onActivityResult.
		tv_first.setVisibility(View.GONE);
		//第二个关联项
		tv_second = (TextView) findViewById(R.id.tv_second);
		tv_second.setVisibility(View.GONE);
		//GridView
		gv = (GridView) findViewById(R.id.gv);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter reads Bimp.drr directly, so the clears at the end of this method leave it
		// empty.
		adapter = new GridAdapter(this);
		gv.setAdapter(adapter);
		//相册图片
		iv_Album = (ImageView) findViewById(R.id.iv_Album);
		//病历图片
		iv_form = (ImageView) findViewById(R.id.iv_form);
		//用药图片
		iv_medication = (ImageView) findViewById(R.id.iv_medication);
		// Decor view whose window token is used to hide the soft keyboard; callers check it for
		// null first.
		view = getWindow().peekDecorView();
		// Static lists outlive this screen, so they are emptied to start without images from an
		// earlier editor.
		Bimp.bmp.clear();
		Bimp.drr.clear();
	}

	/**
	 * 初始化点击事件
	 */
	private void initEvent() {

		// 第一个关联
		tv_first.setOnClickListener(this);
		// 第二个关联
		tv_second.setOnClickListener(this);
		//注册一个布局改变的监听器
		rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			/**
			 * 布局变化时回调
			 */
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// Zero bottoms are skipped so the first layout pass does not count; e.g. with a
				// 640 px threshold, bottom falling from 1800 to 1000 (a drop of 800) means the
				// keyboard opened.
				if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
					// 软键盘显示
					et_topic.measure(0, 0);
					int et_height = et_topic.getMeasuredHeight();
					Log.e("et_topic1", et_height+"");
					images_area.setVisibility(View.GONE); 
					line.setVisibility(View.GONE);
					ll_link.setVisibility(View.GONE);
					tv_first.setVisibility(View.GONE);
					tv_second.setVisibility(View.GONE);
					gv.setVisibility(View.GONE);
					// 设置ll_help的高度
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_help.getLayoutParams();
					params.height = CommonUtil.dip2px(TopicEditorActivity.this, 35);
					ll_help.setLayoutParams(params);
					// 设置帮助按钮的高度
					LinearLayout.LayoutParams paramsbtn = (LinearLayout.LayoutParams) btn_help.getLayoutParams();
					paramsbtn.height = CommonUtil.dip2px(TopicEditorActivity.this, 30);
					btn_help.setLayoutParams(paramsbtn);
					// 设置帮助图标的高度
					LinearLayout.LayoutParams paramsiv = (LinearLayout.LayoutParams) iv_help.getLayoutParams();
					paramsiv.height = CommonUtil.dip2px(TopicEditorActivity.this, 25);
					iv_help.setLayoutParams(paramsiv);

				} else if(oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
					// 软键盘隐藏
					int et_height = et_topic.getHeight();
					Log.e("et_topic2", et_height+"");
					images_area.setVisibility(View.VISIBLE); 
					line.setVisibility(View.VISIBLE);
					ll_link.setVisibility(View.VISIBLE);
					if(isFirstView){
						tv_first.setVisibility(View.VISIBLE);
					}
					if(isSecondView){
						tv_second.setVisibility(View.VISIBLE);
					}
					gv.setVisibility(View.VISIBLE);
				}
			}
		});
		iv_Album.setOnClickListener(this);
		iv_medication.setOnClickListener(this);
		iv_form.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}
	
	/**
	 * 对popWindow的初始化的方法
	 */
	private void InitPopView() {
		// The popup offers camera, album and cancel; tapping the background (parent) also
		// dismisses it, and every button is routed to onClick.
		View view = View.inflate(this, R.layout.item_popupwindows, null);
		popupWindow = UtilTools.showDialog(view);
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

	
	@Override
	protected void onRestart() {
		// Returning from the album screen, which adds paths to Bimp.drr, so the grid is
		// reprocessed and refreshed here.
		adapter.update();
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fragtopic_plate:
			// Leaving without posting drops the selected images from the shared list.
			Bimp.drr.clear();
			finish();
			break;
		case R.id.parent:
			//隐藏contextPopupWidow
			popupWindow.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.tv_commit:
			if(isClick)	commitData();
			break;
		case R.id.btn_help:
			// Flips between the off and pressed looks and flips isHelp, which decides whether the
			// tag is posted.
			if (isHelp) {
				// 未点击帮助按钮状态
				iv_help.setImageResource(R.drawable.help_off);
				btn_help.setBackgroundResource(R.drawable.rect_gray_empty);
				ColorStateList btn_text_help = getResources().getColorStateList(R.color.btn_text_help);
				btn_help.setTextColor(btn_text_help);
				isHelp = false;
			} else {
				// 点击帮助按钮状态
				iv_help.setImageResource(R.drawable.help);
				btn_help.setBackgroundResource(R.drawable.rect_gray);
				ColorStateList btn_text_help_press = getResources().getColorStateList(R.color.btn_text_help_press);
				btn_help.setTextColor(btn_text_help_press);
				isHelp = true;
			}
			break;
		case R.id.tv_first:
			// With two chips showing, removing the first moves the second's kind into the first
			// slot and hides tv_second, e.g. 病历 then 用药 becomes a single 用药 chip with
			// isVisiIllCase cleared.
			if(ll_link.getChildAt(1).getVisibility()==View.VISIBLE ){
				if("用药".equals(tv_second.getText())){
					Drawable drawableleft = getResources().getDrawable(R.drawable.share_medication);
					//这一步必须要做,否则不会显示.
					drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
					Drawable drawableright = getResources().getDrawable(R.drawable.off);
					drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
					isVisiIllCase = false;
					tv_second.setVisibility(View.GONE);
					tv_first.setText("用药");
					tv_first.setCompoundDrawables(drawableleft, null, drawableright, null);
				}else{
					Drawable drawableleft = getResources().getDrawable(R.drawable.form_6);
					//这一步必须要做,否则不会显示.
					drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
					Drawable drawableright = getResources().getDrawable(R.drawable.off);
					drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
					isVisiMedRec = false;
					tv_second.setVisibility(View.GONE);
					tv_first.setText("病历");
					tv_first.setCompoundDrawables(drawableleft, null, drawableright, null);
				}
				isSecondView = false;
			}else if(ll_link.getChildAt(1).getVisibility() == View.GONE){
				if("用药".equals(tv_first.getText())){
					isVisiMedRec = false;
				}else{
					isVisiIllCase = false;
				}
				tv_first.setVisibility(View.GONE);
				isFirstView = false;
			}
			break;
		case R.id.tv_second:
			// The second chip is removed directly, clearing the flag that matches its label.
			if("用药".equals(tv_second.getText())){
				isVisiMedRec = false;
			}else{
				isVisiIllCase = false;
			}
			tv_second.setVisibility(View.GONE);
			isSecondView = false;
			break;
		case R.id.iv_Album:
			// At most three images; the album screen is also told 3 as its limit.
			if(Bimp.drr.size() >= 3){
				Toast.makeText(this, "最多显示3张图片", Toast.LENGTH_SHORT).show();
				break;
			}
			//popWindow出现时，隐藏键盘
			if(view != null){  
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			//设置弹出框的显示动画
			ll_popup.startAnimation(AnimationUtils.loadAnimation(TopicEditorActivity.this, R.anim.activity_translate_in));
			//设置弹出框在屏幕中的显示位置
			popupWindow.showAtLocation(gv, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.iv_form:
			// Only opens the form flow when no form is linked yet; getNewFormData decides which
			// screen to open.
			if(!isVisiIllCase) {
				getNewFormData("https://api.clinic.example/yiserver/v2/indicator/listall?uid="+uid+"&token="+token);
			}
			break;
		case R.id.iv_medication:
			if(!isVisiMedRec) {
				getNewMedRecData("https://api.clinic.example/yiserver/v3.2/medicine/list?uid="+uid+"&token="+token + "&page=1");
			}
			break;
		case R.id.item_popupwindows_cancel:
			ll_popup.clearAnimation();
			//隐藏contextPopupWidow
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_camera:
			//照片
			photo();
			ll_popup.clearAnimation();
			//隐藏contextPopupWidow
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_Photo:
			//相册
			gotoAlbum();
			ll_popup.clearAnimation();
			//隐藏contextPopupWidow
			popupWindow.dismiss();
			break;

		}
	}
	
	
	/**
	 * 网络请求，获取新的指标
	 * @param url 
	 */
	private void getNewFormData(String url) {
		httpGet(url, new RequestCallBack() {
			
			@Override
			public void onResponse(String json) {
				try {
					// An empty keysOrder array sends the user to FormActivity to create data;
					// otherwise the table picker opens with isTopic and request 104, answered in
					// onActivityResult.
					JSONArray jsonArray = new JSONObject(json).getJSONArray("keysOrder");
					int length = jsonArray.length();
					if (length == 0) {
						// 跳转到无数据界面
						Intent intent2 = new Intent(TopicEditorActivity.this, FormActivity.class);
						startActivity(intent2);
					} else {
						Intent intent = new Intent(TopicEditorActivity.this, YizhenMedBigTableActivity.class);
						intent.putExtra("isTopic", true);
						startActivityForResult(intent, 104);
					}
					
					
				} catch (JSONException e) {
					// Malformed JSON or a missing keysOrder ends up here with the same message as
					// a network error.
					e.printStackTrace();
					Toast.makeText(TopicEditorActivity.this, "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.e("YizhenMedRecordsActivity", arg0.toString());
				Toast.makeText(TopicEditorActivity.this, "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
				
			}
		});
		
	}
	
	/**
	 * 网络请求，获取新的用药记录
	 * @param url
	 */
	private void getNewMedRecData(String url) {
		httpGet(url, new RequestCallBack() {
			
			@Override
			public void onResponse(String json) {
				//判断有无数据,有数据存在，跳转到用药记录界面
				YizhenMedicalRecordsListBean bean = GsonTools.changeGsonToBean(json, YizhenMedicalRecordsListBean.class);
				if(bean.data == null || bean.data.size() == 0){
					Intent intent2 = new Intent(TopicEditorActivity.this, MedicationActivity.class);
					startActivity(intent2);
				}else {
					Intent intent = new Intent(TopicEditorActivity.this, YizhenMedicalRecordsWebActivity.class);
					intent.putExtra("isTopic", true);
					startActivityForResult(intent, 103);
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A failed medication request is only logged; the user sees no message.
				Log.e("YizhenMedRecordsActivity", arg0.toString());
			}
		});
	}
  
  
	/**
	 * 发表话题
	 */
	private void commitData() {
		// 隐藏软键盘 
		if(view != null){  
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// Blank text is checked after trimming, while the 1000 limit counts the untrimmed text,
		// e.g. 1001 characters opens showDialog.
		if (et_topic.getText().toString().trim().length() == 0) {
			Toast.makeText(TopicEditorActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
			isClick=true;
		} else if(et_topic.getText().toString().length()>1000){
			showDialog();
			isClick=true;
		} else {
			Log.e("commit", "tv_commit");
			//屏蔽按钮的重复点击
			dialog = new Dialog(this, R.style.dialog);
			 //设置点击空白区域不能消失
			dialog.setCancelable(false);
			View view = View.inflate(this, R.layout.loading, null);
			dialog.setContentView(view);
			dialog.show();
			isClick=false;

			final Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("token", token);
			params.put("content", et_topic.getText().toString());

			// Link parameters are added only for chips still linked; medURL is built from token
			// and uid, formURL from the returned url.
			if(isVisiIllCase) {
				params.put("formURL", url);
			}
			if (isVisiMedRec) {	
				params.put("medURL", "https://api.clinic.example/yiserver/v3/webview/v3_2MyMedicineHistoryGantt?token="+token+"&uid="+uid);
			}

			if(isHelp){
				params.put("tagIds", "1");
			}
			// Cleared first so a retry after a failure does not send images twice.
			picList.clear();
			if (Bimp.drr.size()!=0) {
			for (String path : Bimp.drr) {
				String compressImageUpload = Bimp.compressImageUpload(path);
				picList.add(compressImageUpload);
			}
			}
			//调用上传图片的线程方法
			if (picList.size() != 0) {
				HttpFileAsycTask httpFileAsycTask = new HttpFileAsycTask(picList,this);
				httpFileAsycTask.execute("http://img.clinic.example");
				
				//图片上传完成后执行Post网络请求
				httpFileAsycTask.setOnResultListern(new HttpFileAsycTask.ResultListern() {        
	                @Override        
	                 public void onResult(String images) {
	                	if (images !=  null) {
		                	 params.put("picURLs", images);
		                	 Log.d("params", params.keySet().toString());
		                	 webPost(params);
		                	 } else {
		                	 dialog.dismiss();
		                	 isClick=true;
		                	 Toast.makeText(TopicEditorActivity.this, "图片上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
		                	 }
	                	}
	                 });
			}else{
				  webPost(params);
				  Log.d("params", params.keySet().toString());
			}
		}
	}

	/**
	 * 自定义dialog，提示内容过长
	 */
	public void showDialog() { 
		// Shows a custom layout inside the dialog's window after show(); its ok button only
		// dismisses it.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)  
		          .inflate(R.layout.dialog, null); 

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(layout);
		
		TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);
		//确定
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * post请求  
	 * @param params
	 */
	public void webPost(final Map<String, String> params) {
		// On success, dismisses the loading dialog, returns the "res" value with result code 166,
		// clears the shared images and closes; a JSON error or network error re-enables commit and
		// shows a toast.
		httpPost("https://api.clinic.example/yiserver/v3/topic/post", params, new RequestCallBack() {
			
			@Override
			public void onResponse(String json) {
				try {
					dialog.dismiss();
					JSONObject jsonObject = new JSONObject(json);
					String res = jsonObject.getString("res");
					Intent intent = new Intent();
					intent.putExtra("res", res);
					setResult(166, intent);
					Bimp.drr.clear();
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					isClick=true;
					Toast.makeText(TopicEditorActivity.this, "发表失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.dismiss();
				isClick=true;
				Toast.makeText(TopicEditorActivity.this, "发表失败，请稍后重试", Toast.LENGTH_SHORT).show();
				
				
			}
		});
	}
	
	
	//处理拍照、用药及病历页面返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera does not return a path, so the path chosen in photo() is added; the grid
		// refreshes via onRestart.
		if (requestCode == 101 && resultCode==RESULT_OK) {//照相请求
			Bimp.drr.add(picPath); //添加到适配器数据
		}else if(requestCode == 103 && resultCode == 1000){// 用药跳转请求
			// Counts visible chips to choose a slot: 0 uses tv_first, 1 uses tv_second, 2 only
			// sets the flag; e.g. with a form chip showing, the medication goes into tv_second.
			int visiAmount = 0; //初始化显示数据的个数
			if(ll_link.getChildAt(0).getVisibility() == View.VISIBLE) visiAmount++;
			if(ll_link.getChildAt(1).getVisibility() == View.VISIBLE) visiAmount++;
			isVisiMedRec = true;
			if (visiAmount == 0) {
				tv_first.setVisibility(View.VISIBLE);
				tv_first.setText("用药");
				isFirstView = true;
				Drawable drawableleft = getResources().getDrawable(R.drawable.share_medication);
				//这一步必须要做,否则不会显示.
				drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
				Drawable drawableright = getResources().getDrawable(R.drawable.off);
				drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
				tv_first.setCompoundDrawables(drawableleft, null, drawableright, null);
			} else if(visiAmount == 1){
				isSecondView = true;
				tv_second.setVisibility(View.VISIBLE);
				tv_second.setText("用药");
				Drawable drawableleft = getResources().getDrawable(R.drawable.share_medication);
				//这一步必须要做,否则不会显示.
				drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
				Drawable drawableright = getResources().getDrawable(R.drawable.off);
				drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
				tv_second.setCompoundDrawables(drawableleft, null, drawableright, null);
			}
		}else if(requestCode == 104 && resultCode == 1001){// 病历跳转
			// Form link kept for commitData; the chip placement then follows the same counting as
			// medication.
			url = data.getStringExtra("url");
			int visiAmount = 0; //初始化显示数据的个数
			if(ll_link.getChildAt(0).getVisibility() == View.VISIBLE) visiAmount++;
			if(ll_link.getChildAt(1).getVisibility() == View.VISIBLE) visiAmount++;
			isVisiIllCase = true;
			if (visiAmount == 0) {
				tv_first.setVisibility(View.VISIBLE);
				tv_first.setText("病历");
				isFirstView = true;
				Drawable drawableleft = getResources().getDrawable(R.drawable.form_6);
				//这一步必须要做,否则不会显示.
				drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
				Drawable drawableright = getResources().getDrawable(R.drawable.off);
				drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
				tv_first.setCompoundDrawables(drawableleft, null, drawableright, null);
			} else if(visiAmount == 1){
				isSecondView = true;
				tv_second.setVisibility(View.VISIBLE);
				tv_second.setText("病历");
				Drawable drawableleft = getResources().getDrawable(R.drawable.form_6);
				//这一步必须要做,否则不会显示.
				drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
				Drawable drawableright = getResources().getDrawable(R.drawable.off);
				drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
				tv_second.setCompoundDrawables(drawableleft, null, drawableright, null);
			}
		}
	}


	private GridAdapter adapter;

	/**
	 * 启动相册Activity
	 */
	private void gotoAlbum() {
		Intent intent = new Intent(this, AlbumActivity.class);
		// Limit passed to the album screen, which adds its picks to Bimp.drr.
		intent.putExtra("amount", 3);
		startActivity(intent);
	}

	/**
	 * 拍照
	 */
	public void photo() {
		// The file name comes from the current time formatted as yyyy_MM_dd_HH_mm_ss plus .jpg;
		// picPath is stored so onActivityResult can add it when request 101 succeeds.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		Date date = new Date();
		String fileName = sdf.format(date);
		// 格式化文件名和路径
		String tmp = fileName+".jpg" ;
		picPath = getPhotopath()+tmp;
		Uri photoUri = Uri.fromFile(new File(picPath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent,101);
	}

	/**
	 * 获取保存照片的目录
	 */
	private String getPhotopath() {
		// Returns the DCIM/Camera folder under external storage, ending with a slash, creating it
		// if needed so the camera can write into it.
		String fileName = "";
		// 照片全路径
		String path = "";
		String pathUrl = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
		File file = new File(pathUrl);
		// 创建文件夹
		file.mkdirs(); 
		// 生成照片全路径
		path = pathUrl + fileName;
		return path;
	}
	
	
	// 销毁时清空Bimp中的集合
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ensures the shared list does not carry images into the next screen that uses it.
		Bimp.drr.clear();
	}
	
	/**
	 * Shows one thumbnail per path in Bimp.drr; getItem and getItemId return fixed values, since
	 * only the position is used.
	 */
	public class GridAdapter extends BaseAdapter {
		private Context mContext;
		private int selectedPosition = -1;

		public GridAdapter(Context context) {
			mContext = context;
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {

			return Bimp.drr.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			final View view;
			// Rows are reused by keeping their views in a ViewHolder stored as the tag.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.item_published_grida,null);
				holder = new ViewHolder();
				holder.image = (ImageView) view.findViewById(R.id.item_grida_image);
				holder.imageDel = (ImageView) view.findViewById(R.id.image_del);	  
				holder.imageContainer = (RelativeLayout) view.findViewById(R.id.re_container);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.image.setVisibility(View.VISIBLE);
			// Loads the file at that path, scaled and center-cropped to a 64 dp square.
			Picasso.with(TopicEditorActivity.this)
			.load(new File(Bimp.drr.get(position)))
			.resize(CommonUtil.dip2px(mContext, 64), CommonUtil.dip2px(mContext, 64)).centerCrop()
			.into(holder.image);
				
			holder.imageDel.setVisibility(View.VISIBLE);
			// Tapping an image removes its path and lowers Bimp.max by one so the counter stays
			// equal to the list size, then refreshes the grid.
			holder.imageContainer.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String substring = Bimp.drr.get(position).substring(Bimp.drr.get(position).lastIndexOf("/")+1,
							Bimp.drr.get(position).lastIndexOf("."));
					Bimp.drr.remove(position);
					Bimp.max--;
					adapter.update();
				}
			});
			return view;
		}

		public class ViewHolder {
			public ImageView image;
			public ImageView imageDel;
			public RelativeLayout imageContainer;
		}

		/**
		 * Created with the adapter on the main thread, so message 1 refreshes the grid on that
		 * thread.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Advances Bimp.max up to the list size, logging each new path, then asks the handler to
		 * refresh; e.g. max 1 and three paths logs indices 1 and 2 and leaves max at 3.
		 */
		public void loading() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					while (Bimp.max != Bimp.drr.size()) {
						try {
							String path = Bimp.drr.get(Bimp.max);
							System.out.println(path);
							Log.e("path", path);
							Bimp.max++;
						} catch (Exception e) {
							// Any failure while reading a path stops the loop, but the refresh
							// message is still sent.
							e.printStackTrace();
							break;
						}
					}
					// 处理完毕后通知刷新列表
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			});
		}
	}

}
