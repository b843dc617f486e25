/*
 * Comment form for one topic. onCreate reads uid and token from AppSetting and topicId from the
 * intent, which is -1 when the extra is absent; tv_commit posts these with the reply text. Blank
 * input gets a toast, text over 1000 characters opens a notice dialog, and anything else is sent
 * once, guarded by isclick. On res "0" the public static isCommentData becomes true and the screen
 * closes; each onCreate resets it to false.
 */
package com.galrevo.yizhen.act.Topic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @功能： 评论页面
 * 
 */
public class TopicCommentActivity extends myBaseActivity implements View.OnClickListener {
	// 输入框、提交、取消
	private TextView tv_commit,tv_cancel;
	private EditText et_reply;
	/**
	 * Fallback topicId when the intent carries none; it is sent as "-1" unchanged.
	 */
	private int TOPICIDDEFAULTVALUE =-1;
	private int topicId;
	private String uid,token;
	private boolean isclick;
	public  static boolean isCommentData;
	private Typeface tf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		AssetManager mgr = getAssets(); // 得到AssetManager
		isCommentData=false;
		tf = Typeface.createFromAsset(mgr, "fonts/SourceHanSansCN-Light.otf");

		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);
		topicId = getIntent().getIntExtra("topicId", TOPICIDDEFAULTVALUE);
		isclick=true;
		initView();

	}

	/** 实例化UI元素 */
	private void initView() {
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		et_reply = (EditText) findViewById(R.id.et_reply);
		tv_commit.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			
			// The blank check trims, but the length check and the posted content use the raw text.
			// So 1000 characters plus one trailing space count as 1001 and open the dialog.
			if (TextUtils.isEmpty(et_reply.getText().toString().trim())) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();

			} else if (et_reply.getText().toString().length()>1000) {
				showDialog();
			} else {

				// 防止重复提交
				if(isclick){
					// Cleared before posting and set back on a network error or on a reply with a
					// non-zero res.
					isclick=false;
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("token", token);
				params.put("topicId", topicId + "");
				params.put("content", et_reply.getText().toString());

				httpPost("https://api.server.example/yiserver/v3/topic/reply", params, new RequestCallBack() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json_comment = new JSONObject(response);
							String res = json_comment.getString("res");
							
							if ("0".equals(res)) {
								Toast.makeText(TopicCommentActivity.this, "评论成功",
										Toast.LENGTH_SHORT).show();
								isCommentData=true;
								finish();

							} else {
								Toast.makeText(TopicCommentActivity.this, "评论失败",
										Toast.LENGTH_SHORT).show();
								// After a JSON parse failure neither branch runs, so isclick stays
								// as set before posting.
								isclick=true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(TopicCommentActivity.this, "请检查网络情况",
								Toast.LENGTH_SHORT).show();
						isclick=true;

					}
				});

			}

			}
			break;
		case R.id.tv_cancel:
			// Cancel closes without posting, and isCommentData keeps the false set in onCreate.
			finish();
			break;

		}
	}
	public void showDialog(){
    	
    	RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog, null);
    	final Dialog dialog = new AlertDialog.Builder(this).create();
    	// The window's content is replaced after show(), so the inflated dialog layout takes the
    	// place of the AlertDialog's default body; tv_ok only dismisses it, leaving the text in
    	// et_reply to be shortened.
    	dialog.show();
    	
    	Window window = dialog.getWindow();
    	
    	window.setContentView(layout);
    	TextView tv_comfirm = (TextView)layout.findViewById(R.id.tv_ok);
		tv_comfirm.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
    }
}
