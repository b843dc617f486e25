/*
 * Shows a picture that failed recognition, together with the reason and suggestion passed in the
 * intent, and offers to retake or delete it. onCreate reads the record id, texts and image name
 * from the intent and the token and uid from settings. initView then fills the views and loads the
 * picture with Glide, and initEvent routes the back icon and both buttons to onClick. Retake sets
 * a static flag on MainActivity before starting it. Delete posts the id and, once the server
 * replies, sets a static flag on YizhenReportSetActivity and finishes.
 */
package com.galrevo.yizhen.myltr;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * 识别图片失败的显示的活动
 *
 */
public class YizhenRepFailedPicDetailActivity extends myBaseActivity implements View.OnClickListener{
	private String content;
	private String suggest;
	private String pic;
	private TextView tv_reason;
	private TextView tv_suggest;
	private PhotoView image;
	private Button btn_rephoto;
	private Button btn_delete;
	private int id;
	private String token;
	private String uid;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yizhen_rep_failed_pic);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent; it is sent as ltrid when deleting.
		id = intent.getIntExtra("id", 0);
		content = intent.getStringExtra("content");
		suggest = intent.getStringExtra("suggest");
		pic = intent.getStringExtra("pic");
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);
		initView();
		initEvent();
	}
	private void initView() {
		findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);
		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		((TextView)findViewById(R.id.current_activity_text)).setText("识别失败");
		image = (PhotoView) findViewById(R.id.image);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_suggest = (TextView) findViewById(R.id.tv_suggest);
		btn_rephoto = (Button) findViewById(R.id.btn_rephoto);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		
		tv_reason.setText("无法识别原因 ：" + content);
		tv_suggest.setText(suggest);
		String picUrl = "http://img.medapp.example/origin/" + pic;
		// fitCenter scales the whole picture to fit inside the PhotoView; the placeholder shows
		// while loading and the error drawable replaces it if loading fails.
		Glide.with(this).load(picUrl).asBitmap()
		.fitCenter()
		.placeholder(R.drawable.yulantu_4) //占位图
		.error(R.drawable.yulantu_6) //设置error图片
		.into(image);
	}
	private void initEvent() {
		btn_rephoto.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fragtopic_plate:
			finish();
			break;
		case R.id.btn_rephoto:
			//跳转到拍摄界面重新拍摄
			MainActivity.isFromRepFailed = true;
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_delete:
			deleteRepData();
			break;
		default:
			break;
		}
	}
	/**
	 * 删除数据
	 */
	private void deleteRepData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("uid", uid);
		// The int id becomes its decimal text, for example 42 becomes "42".
		params.put("ltrid", id+"");
		httpPost("https://api.medapp.example/yiserver/ltr/delete", params, new RequestCallBack() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request is only logged: the activity stays open and the restart flag is
				// not set.
				Log.e("YizhenRepSucPicDetailActivity", error.toString());
				
			}

			@Override
			public void onResponse(String response) {
				Log.e("YizhenRepSucPicDetailActivity-res", response);
				// Set on any server reply, whatever its body says, just before this screen closes.
				YizhenReportSetActivity.isRestartShow = true;
				YizhenRepFailedPicDetailActivity.this.finish();
			}
		});
	}
}
