/*
 * Lets the signed-in user change the password. Tapping the selector view runs uploadData, which
 * checks the three fields in order: empty, then length, then match. It shows a toast for the first
 * check that fails. When all checks pass, it posts the old and new passwords with uid and token.
 * On res "0" it clears the stored session and opens the login screen. Any other res is reported as
 * a wrong current password.
 */
package com.galrevo.yizhen.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.tools.ActivityManager;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwActivity extends myBaseActivity implements View.OnClickListener {
    private TextView tv_selector;
    private ImageView iv_back;
    private EditText et_currpwd;
    private EditText et_newpwd;
    private EditText et_verifypwd;
    private String uid;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypw);
        // uid and token are read once here, and the request later uses these values.
        uid = AppSetting.getUid(this);
        token = AppSetting.getToken(this);
        initView();
        initEvent();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_selector = (TextView) findViewById(R.id.tv_selector);
        et_currpwd = (EditText) findViewById(R.id.et_current_password);
        et_newpwd = (EditText) findViewById(R.id.et_new_password);
        et_verifypwd = (EditText) findViewById(R.id.et_again_password);
    }

    private void initEvent() {
        iv_back.setOnClickListener(this);
        tv_selector.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.tv_selector:
            uploadData();
            break;
        default:
            break;
        }

    }

    private void uploadData() {
        // Emptiness is checked after trimming, so a field holding only spaces counts as empty.
        if (et_currpwd.getText().toString().trim().length() == 0
                || et_newpwd.getText().toString().trim().length() == 0
                || et_verifypwd.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (et_newpwd.getText().toString().trim().length() < 6
                || et_verifypwd.getText().toString().trim().length() < 6) {
            // The minimum of 6 applies only to the trimmed new and repeat fields. The current
            // password only has to be non-empty.
            Toast.makeText(this, "密码至少6位", Toast.LENGTH_SHORT).show();
        } else {
            // The match compares the untrimmed text. For example, "abc123 " and "abc123" both pass
            // the length check (6 characters each after trimming) but fail here.
            if (!et_newpwd.getText().toString().equals(et_verifypwd.getText().toString())) {
                Toast.makeText(this, "新密码不一致", Toast.LENGTH_SHORT).show();
            } else {
                String	url = "https://api.service.example/yiserver/v3/common/setPassword";
                Map<String, String> params = new HashMap<String, String>();
			    // Trimmed values are sent, so any leading or trailing spaces typed in either
			    // password are not part of the request.
			    params.put("oldPassword", et_currpwd.getText().toString().trim());
			    params.put("newPassword", et_newpwd.getText().toString().trim());
                params.put("uid", uid);
                params.put("token", token);
                httpPost(url, params, new RequestCallBack() {
                    // A network error shows nothing, so the tap appears to have no effect.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            String res = jo.getString("res");
							// Only res "0" is success. Every other code, whatever its cause, shows
							// the wrong-current-password toast.
							if ("0".equals(res)) {
								Toast.makeText(ModifyPwActivity.this, "密码修改成功", Toast.LENGTH_SHORT)
										.show();
								// Token and uid are blanked, so the user has to log in again, now
								// with the new password.
								AppSetting.saveReceiverFlag(ModifyPwActivity.this, true);
								AppSetting.saveToken(ModifyPwActivity.this, "");
								AppSetting.saveUid(ModifyPwActivity.this, "");

								// The ActivityManager stack is popped before LoginActivity starts,
								// in the same order as the sign-out in the settings screen.
								ActivityManager.getInstance().popAllActivityFromStack();
								Intent intent = new Intent(ModifyPwActivity.this,
										LoginActivity.class);
								startActivity(intent);
							} else {
								Toast.makeText(ModifyPwActivity.this, "原密码不正确",
										Toast.LENGTH_SHORT).show();
							}

                        } catch (JSONException e) {
                            // A body that is not JSON, or has no "res", only prints the stack
                            // trace, and no toast appears.
                            e.printStackTrace();
                        }
                    }
                });
            }

        }

    }
}
