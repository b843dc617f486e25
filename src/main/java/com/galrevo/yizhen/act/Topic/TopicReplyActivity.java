/*
 * Lets the user write and post a reply to a topic or to another reply, and closes the screen on
 * success. onCreate reads the session uid and token along with the topicId, replyId and name
 * extras. Commit checks the text, blocks repeated taps with isclick and posts the reply. The
 * static isReplyData flag is cleared each time this activity is created and set only when the
 * server answers with res "0", so code that starts this screen can read it afterwards.
 */
package com.galrevo.yizhen.act.Topic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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

public class TopicReplyActivity extends myBaseActivity implements View.OnClickListener{

	private EditText et_reply;
	private TextView tv_commit;
	private TextView tv_cancel;
	private String token;
	private String uid;
	private int topicId;
	private int replyId;
	private String replyName;
	/**
	 * Used when the launching intent lacks topicId; the value is sent to the server as given.
	 */
	private int TOPICIDDEFAULTVALUE=-1;
	/**
	 * Used when the launching intent lacks replyId, so the default replyId is sent as "-2".
	 */
	private int REPLYIDDEFAULTVALUE=-2;
	/**
	 * True while a commit may be sent; cleared when a post starts and set again on network error,
	 * a non-zero result or an unparseable response, so only one request is in flight at a time.
	 */
	private boolean isclick;
	private Typeface tf;
	public static  boolean isReplyData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		token=AppSetting.getToken(this);
		uid=AppSetting.getUid(this);
		isReplyData=false;
		tf = Typeface.createFromAsset(getAssets(), "fonts/SourceHanSansCN-Light.otf");
		topicId=getIntent().getIntExtra("topicId", TOPICIDDEFAULTVALUE);
		replyId=getIntent().getIntExtra("replyId", REPLYIDDEFAULTVALUE);
		replyName=getIntent().getStringExtra("name");
		isclick=true;
		initView();
	}

	private void initView(){
		tv_commit=(TextView)findViewById(R.id.tv_commit);
		tv_cancel=(TextView)findViewById(R.id.tv_cancel);
		et_reply=(EditText)findViewById(R.id.et_reply);
		// The hint is the fixed prefix followed by the name extra; if the extra is missing, Java
		// string concatenation shows the text "null".
		et_reply.setHint("回复"+replyName+"...");
		tv_commit.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			// Whitespace-only text counts as empty and is rejected.
			if(TextUtils.isEmpty(et_reply.getText().toString().trim())){
				Toast.makeText(TopicReplyActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			// The 1000-character limit is checked on the untrimmed text, so surrounding spaces
			// count toward it; text that is too long opens a dialog and nothing is sent.
			if(et_reply.getText().toString().length()>1000){
				showDialog();
				return;
			}else{
				// 防止重复提交
				if(isclick){
					isclick=false;
				}else{
					return;
				}
			}


			Map<String, String> params = new HashMap<String,String>();  
			params.put("uid", uid);      
			params.put("token", token);  
			// IDs are sent as decimal strings, for example "-2" when replyId fell back to its
			// default.
			params.put("replyId", replyId+""); 
			params.put("topicId", topicId+"");
			params.put("content", et_reply.getText().toString());

			httpPost("https://api.server.example/yiserver/v3/topic/reply", params, new RequestCallBack() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					isclick=true;
					Toast.makeText(TopicReplyActivity.this, "请检查网络情况", Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onResponse(String arg0) {
					String res;
					try {
						// Only the "res" field is read: "0" means success, and any other value
						// re-enables commit with no message. A body that is not JSON or has no
						// "res" goes to the catch block.
						res=new JSONObject(arg0).getString("res");
						if("0".equals(res)){
							Toast.makeText(TopicReplyActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
							isReplyData=true;
							finish();
						}else{
							isclick=true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						isclick=true;
						Toast.makeText(TopicReplyActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
					}

				}
			});

			break;
		case R.id.tv_cancel:
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * Shows a dialog with a custom layout whose OK button only dismisses it; called when the reply
	 * exceeds the length limit.
	 */
	public void showDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView tv_ok=(TextView)layout.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
