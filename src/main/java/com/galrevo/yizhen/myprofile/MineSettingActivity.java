/*
 * Settings screen for the signed-in user. onCreate sets up the header, wires row taps to the
 * shared onClick, and binds the sound and vibrate toggles to values kept in AppSetting as the
 * strings "true" and "false". Row taps open the privacy or join page in SimpleBrowserActivity, the
 * feedback screen, or this app's store listing. Sign-out asks for confirmation, stops push on the
 * device, then chains two POSTs: push off, then logout. The stored session is cleared only after
 * the logout request returns or fails, and then the login screen is shown.
 */
package com.galrevo.yizhen.myprofile;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.tools.ActivityManager;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineSettingActivity extends myBaseActivity implements View.OnClickListener {
	private RelativeLayout rl_privacy, rl_feedback, rl_likeyizhen, rl_join, rl_signout;
	private ToggleButton tbSound;
	private ToggleButton tbVibrate;
	private ImageView iv_back;
	private ImApp app;
	/**
	 * The confirmation dialog is kept in a field so the nested request callbacks can dismiss it
	 * once logout finishes.
	 */
	private Dialog dialog;
	/**
	 * Read once in onCreate and used by both sign-out requests.
	 */
	private String token, uid;

	private TextView mTitleTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ImApp) getApplication();
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);

		setContentView(R.layout.activity_setting);

		final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		// 屏蔽掉等于号右侧两个按钮
		findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);

		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		iv_back.setOnClickListener(this);

		mTitleTextView=(TextView)findViewById(R.id.current_activity_text);
		mTitleTextView.setText("设置");

		rl_privacy = (RelativeLayout) findViewById(R.id.rl_privacy);
		rl_privacy.setOnClickListener(this);

		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_feedback.setOnClickListener(this);

		rl_likeyizhen = (RelativeLayout) findViewById(R.id.rl_likeyizhen);
		rl_likeyizhen.setOnClickListener(this);

		rl_join = (RelativeLayout) findViewById(R.id.rl_join);
		rl_join.setOnClickListener(this);

		((TextView) findViewById(R.id.tv_version)).setText("2.3.1");

		rl_signout = (RelativeLayout) findViewById(R.id.rl_signout);
		rl_signout.setOnClickListener(this);
		tbSound = (ToggleButton) findViewById(R.id.tb_sound);
		// Any stored value other than "true" leaves the toggle unchecked.
		tbSound.setChecked(AppSetting.getSound(this).equals("true") ? true : false);
		// Each change is written at once as "true" or "false", the same strings the check above
		// reads back.
		tbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String sound;
				if (isChecked) {
					sound = "true";
				} else {
					sound = "false";
				}
				AppSetting.saveSound(MineSettingActivity.this, sound);
			}
		});
		tbVibrate = (ToggleButton) findViewById(R.id.tb_vibrate);
		tbVibrate.setChecked(AppSetting.getVibrate(this).equals("true") ? true : false);
		tbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String vibrate;
				if (isChecked) {
					vibrate = "true";
				} else {
					vibrate = "false";
				}
				AppSetting.saveVibrate(MineSettingActivity.this, vibrate);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fragtopic_plate:
			finish();
			break;
		case R.id.rl_signout:
			logout();
			break;
		case R.id.rl_privacy:
			Intent intent = new Intent(MineSettingActivity.this, SimpleBrowserActivity.class);
			// Passes "privacy" under the "webview" key. The join row sends "join" under the same
			// key.
			intent.putExtra("webview", "privacy");
			startActivity(intent);
			break;
		case R.id.rl_feedback:
			intent = new Intent(MineSettingActivity.this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_likeyizhen:
			// A market: URI built from this app's package name points at its store listing.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If no app handles the market URI, startActivity throws ActivityNotFoundException.
			// The catch shows a toast instead of letting the exception end the app.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(MineSettingActivity.this, "手机未安装应用商店", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.rl_join:
			intent = new Intent(MineSettingActivity.this, SimpleBrowserActivity.class);
			intent.putExtra("webview", "join");
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void logout() {
		View view = View.inflate(this, R.layout.logout, null);
		((TextView) view.findViewById(R.id.tv_content)).setText("确定退出当前账户？");
		dialog = new Dialog(this, R.style.dialog2);
		dialog.setContentView(view);
		// The dialog can't be cancelled, so the back key and outside taps don't close it. Only the
		// confirm and cancel buttons do.
		dialog.setCancelable(false);
		dialog.show();

		view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Push is stopped on the device before the server is told, so it stays off on the
				// device even if both requests fail.
				AppSetting.saveIsFirstjumpMRWebActivity(MineSettingActivity.this,true);
				//关闭push服务
				PushManager.getInstance().stopService(getApplicationContext());

				PushManager.getInstance().turnOffPush(getApplicationContext());

				String url = "https://api.service.example/yiserver/v3/common/push/off";
				Map<String, String> params = new HashMap<String, String>();
				// The stored push client id goes into the push-off request together with token and
				// uid.
				String cid = AppSetting.getGeTuiCid(MineSettingActivity.this);
				params.put("cid", cid);
				params.put("token", token);
				params.put("uid", uid);
				httpPost(url, params, new RequestCallBack() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// An error is passed on to onResponse with an empty body so that logout
						// still goes ahead. new JSONObject("") then throws a JSONException, which
						// the catch below handles.
						onResponse("");
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							String res = jo.getString("res");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The logout request is sent whatever the push-off request returned.
						String logoutUrl = "https://api.service.example/yiserver/v3/common/logout";
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", token);
						params.put("uid", uid);
						httpPost(logoutUrl, params, new RequestCallBack() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("MineSettingActivity",error.toString());
								// Same pattern as above: a failed logout still runs onResponse, so
								// the local session is cleared and the login screen opens.
								onResponse("");
							}

							@Override
							public void onResponse(String response) {
								// Token and uid are blanked and the push flags reset to false
								// before leaving, so the next login starts with no stored session.
								AppSetting.saveToken(MineSettingActivity.this, "");
								AppSetting.saveUid(MineSettingActivity.this, "");
								AppSetting.saveIsPush(MineSettingActivity.this, false);
								AppSetting.saveIsMessagePush(MineSettingActivity.this, false);
								AppSetting.saveIsCounselPush(MineSettingActivity.this, false);
								AppSetting.saveReceiverFlag(MineSettingActivity.this, true);
								AppSetting.saveIsAgainLogin(MineSettingActivity.this, true);
								// The ActivityManager stack is popped first. Then the dialog is
								// dismissed and LoginActivity is started from this context.
								ActivityManager.getInstance().popAllActivityFromStack();
								Intent intent = new Intent(MineSettingActivity.this, LoginActivity.class);

								dialog.dismiss();

								startActivity(intent);
							}
						}, true);

					}
				});

			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
