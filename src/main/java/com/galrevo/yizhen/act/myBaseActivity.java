/*
 * Base activity for the app's screens. It shares one Volley queue among all of them and registers
 * each instance on ActivityManager's stack from create until destroy. Its GET and POST helpers
 * parse the JSON reply's res field. A res of 102 blanks the stored uid and token, clears the
 * activity stack and opens LoginActivity. Any other reply goes on to the caller's RequestCallBack,
 * and the POST helpers also toast for 806 and 801 and add a random form field. The isShow variants
 * wrap each request in a loading dialog. The remaining helpers add fragments on top of the current
 * one and keep a title in sync with wheel pickers.
 */
package com.galrevo.yizhen.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import com.galrevo.yizhen.tools.ActivityManager;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.tools.VolleySingleton;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.view.Wheel;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 基类Activity
 *
 */
public class myBaseActivity extends FragmentActivity {
	/**
	 * Request queue shared through VolleySingleton, which every request helper adds to.
	 */
	private VolleySingleton mVolleySingleton;
	/**
	 * Holds the latest loading dialog from the isShow helpers, which onDestroy dismisses if it is
	 * still showing.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fetched before super.onCreate, so the queue is already set before any code that
		// super.onCreate triggers.
		mVolleySingleton=VolleySingleton.getVolleySingleton(this);
		super.onCreate(savedInstanceState);
		// Every subclass instance joins ActivityManager's stack. The 102 logout paths and
		// MainActivity's exit clear that whole stack at once.
		ActivityManager.getInstance().pushActivity2Stack(this);
	}

	/**
	 * @description 网络请求get
	 * @param url
	 * @param callback
	 */
	public void httpGet(final String url, final RequestCallBack callback) {
		// A null or empty url sends nothing and never calls the callback.
		if (!TextUtils.isEmpty(url)) {
			StringRequest request = new StringRequest(Request.Method.GET, url, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String res;
							try {
								// The body must be a JSON object with a res field. Otherwise the
								// JSONException is only printed and the callback never runs.
								res = new JSONObject(response).getString("res");
								// A res of 102 is handled as an expired login: the stack is
								// cleared, the uid and token are blanked so that MainActivity's
								// check sends the user to login, and the callback is skipped.
								if("102".equals(res)){
								
									Toast.makeText(myBaseActivity.this, "登陆过期，请你重新登录", Toast.LENGTH_SHORT).show();
									ActivityManager.getInstance().popAllActivityFromStack();
									AppSetting.saveUid(myBaseActivity.this, "");
									AppSetting.saveToken(myBaseActivity.this, "");
									Intent intent=new Intent(myBaseActivity.this, LoginActivity.class);
									startActivity(intent);
								}else{
									callback.onResponse(response);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						
					}, 
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Network and HTTP errors go straight to the caller, with no res
							// check.
							callback.onErrorResponse(volleyError);
						}
					});

			// Returns at once; the listeners run later, when Volley delivers the result.
			mVolleySingleton.addToRequestQueue(request);
		}
	}
	
	public void httpGet(final String url, final RequestCallBack callback,boolean isShow){
		if (!TextUtils.isEmpty(url)) {
			// The loading dialog is shown whatever isShow is. Both listeners dismiss this request's
			// own dialog; the shared field keeps the latest one.
			dialog=new Dialog(this,R.style.dialog);
			final Dialog loading=dialog;
		    dialog.setCancelable(true);
  	        View view=View.inflate(this, R.layout.loading, null);
  	        dialog.setContentView(view);
  	        dialog.show();
			
			StringRequest request = new StringRequest(Request.Method.GET, url, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Dismissed first, so the dialog closes even when parsing fails
							// afterwards.
							loading.dismiss();
							String res;
							try {
								res = new JSONObject(response).getString("res");
								// Same 102 handling as the plain GET, with the url also logged.
								if("102".equals(res)){
									Log.e("test", "url:"+url);
									Toast.makeText(myBaseActivity.this, "登陆过期，请你重新登录", Toast.LENGTH_SHORT).show();
									ActivityManager.getInstance().popAllActivityFromStack();
									AppSetting.saveUid(myBaseActivity.this, "");
									AppSetting.saveToken(myBaseActivity.this, "");
									Intent intent=new Intent(myBaseActivity.this, LoginActivity.class);
									startActivity(intent);
								}else{
									callback.onResponse(response);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						
					}, 
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							loading.dismiss();
							callback.onErrorResponse(volleyError);
						}
					});

			mVolleySingleton.addToRequestQueue(request);
		}
	}

	/**
	 * @description 网络请求post
	 * @param url
	 * @param params
	 * @param callback
	 */
	public void httpPost(final String url, final Map<String, String> params,
			final RequestCallBack callback) {
		if (!TextUtils.isEmpty(url)) {
			// Math.random() returns a value in [0, 1), so this yields 100000 to 199999. For
			// example, 0.5 gives 150000.
			final int randomNumber=(int)(Math.random()*100000+100000);//随机数
			StringRequest request = new StringRequest(Request.Method.POST, url, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String res;
							try {
								res = new JSONObject(response).getString("res");
								// 806 and 801 only show a toast; unlike 102, they leave the login
								// state unchanged.
								if("806".equals(res)){
									Toast.makeText(myBaseActivity.this, "账户或密码错误", Toast.LENGTH_SHORT).show();
								}
                                if("801".equals(res)){
                                    Toast.makeText(myBaseActivity.this, "图形验证码不正确", Toast.LENGTH_SHORT).show();
                                }
								// Unlike the GET helpers, the callback below still runs after a
								// 102 logout, and also after the 806 and 801 toasts.
								if("102".equals(res)){
								
									Toast.makeText(myBaseActivity.this, "登陆过期，请你重新登录", Toast.LENGTH_SHORT).show();
									ActivityManager.getInstance().popAllActivityFromStack();
									AppSetting.saveUid(myBaseActivity.this, "");
									AppSetting.saveToken(myBaseActivity.this, "");
									Intent intent=new Intent(myBaseActivity.this, LoginActivity.class);
									startActivity(intent);
								}else{
								        Log.e("fangchong_res", res);	
								}
								callback.onResponse(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						
					}, 
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							callback.onErrorResponse(volleyError);
						}
					}) {
							@Override
						protected Map<String, String> getParams() {
							// Writes into the caller's map, so that map must accept put, and the
							// caller will see the random key afterwards. If getParams is called
							// again, the same value is put again, which just overwrites the
							// earlier entry.
							params.put("random", randomNumber+"");
							return params;
						}

						@Override
						public String getBodyContentType() {
							// Matches getParams, whose map Volley encodes as a form body.
							return "application/x-www-form-urlencoded";
						}

					};

			mVolleySingleton.addToRequestQueue(request);
		}
	}
	
	public void httpPost(final String url, final Map<String, String> params,
			final RequestCallBack callback,boolean isShow) {
		if (!TextUtils.isEmpty(url)) {
			final int randomNumber=(int)(Math.random()*100000+100000);//随机数
			// Same loading-dialog pattern as the GET with isShow.
			dialog=new Dialog(this, R.style.dialog);
			final Dialog loading=dialog;
			dialog.setCancelable(true);
			View view=View.inflate(this, R.layout.loading, null);
			dialog.setContentView(view);
			dialog.show();

			StringRequest request = new StringRequest(Request.Method.POST, url, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String res;
							try {
								// Same res checks as the plain POST, plus logging of the url and
								// parameter names when res is 102.
								res = new JSONObject(response).getString("res");
								if("806".equals(res)){
									Toast.makeText(myBaseActivity.this, "账户或密码错误", Toast.LENGTH_SHORT).show();
								}
                                if("801".equals(res)){
                                    Toast.makeText(myBaseActivity.this, "图形验证码不正确", Toast.LENGTH_SHORT).show();
                                }
								if("102".equals(res)){
									Log.e("test", "url:"+url);
									// 只记录参数名，不记录参数值
									for(Map.Entry<String, String> entry : params.entrySet()){
										String mapKey = entry.getKey(); 
										Log.e("test", mapKey+":");
									}
									Toast.makeText(myBaseActivity.this, "登陆过期，请你重新登录", Toast.LENGTH_SHORT).show();
									ActivityManager.getInstance().popAllActivityFromStack();
									AppSetting.saveUid(myBaseActivity.this, "");
									AppSetting.saveToken(myBaseActivity.this, "");
									Intent intent=new Intent(myBaseActivity.this, LoginActivity.class);
									startActivity(intent);
								}else{
								    Log.e("fangchong_res", res);	
								}
							    // Dismissed after the res checks, right before the callback, or when parsing fails.
							    loading.dismiss();
								callback.onResponse(response);
							} catch (JSONException e) {
								loading.dismiss();
								e.printStackTrace();
							}
						}
						
						
					}, 
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Dismissed before the error is passed on to the caller.
							loading.dismiss();
							callback.onErrorResponse(volleyError);
						}
					}) {
							@Override
						protected Map<String, String> getParams() {
							params.put("random", randomNumber+"");
							return params;
						}

						@Override
						public String getBodyContentType() {
							return "application/x-www-form-urlencoded";
						}

					};

			mVolleySingleton.addToRequestQueue(request);
		}
	}
	
	
	

	/**
	 * @description 把新的Fragment添加到当前栈的容器中
	 * @param fragment
	 */
	public void jumpNewFragment(Fragment fragment) {
		// The new fragment is added on top of whatever R.id.mainContainer already holds, with
		// nothing replaced, and the back stack entry lets a back press remove it again. The
		// calling activity's layout must contain that container.
		FragmentTransaction transaction2 = this.getSupportFragmentManager()
				.beginTransaction();
		transaction2.addToBackStack(null);
		transaction2.add(R.id.mainContainer, fragment).commit();
	}
	
	/**
	 * Fills three non-cycling wheels, sets their starting positions and the title, and then keeps
	 * the title in step with the wheels. With flage true, the title is split into three parts on
	 * '-' and each wheel rewrites its own part. For example, "a-bb-cc" with wheel two on "7"
	 * becomes "a-07-cc", because wheels two and three pad one-character labels with a leading 0.
	 * With flage false, each wheel rewrites the single character at index 0, 1 or 2, so the title
	 * needs at least three characters and anything after the third is dropped.
	 */
	public void JumpThreePopuWindow(Wheel wheel_one,final Wheel wheel_two,final Wheel wheel_three,final TextView tv_title_three,List listContext1,List listContext2,List listContext3
			,String title,int index1,int index2,int index3,final boolean flage){
		wheel_one.setLabels(listContext1);
		wheel_two.setLabels(listContext2);
		wheel_three.setLabels(listContext3);
		tv_title_three.setText(title);
		wheel_one.setCycleEnable(false);
		wheel_one.setSelection(index1);
		wheel_two.setCycleEnable(false);
		wheel_two.setSelection(index2);
		wheel_three.setCycleEnable(false);
		wheel_three.setSelection(index3);
		wheel_one.setOnWheelItemSelectedListener(new Wheel.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int i, String s) {
				String time;
				String [] strings;
				String strsum;
				String str1;
				String str2;
				String str3;
				if(flage){
					// The title must already contain at least two '-' separators, or strings[2]
					// below is out of range. Unlike the other two wheels, this wheel applies no
					// zero padding.
					strings=tv_title_three.getText().toString().split("-");
					strings[0]=s;
					time=strings[0]+"-"+strings[1]+"-"+strings[2];
				}else {
					strsum=tv_title_three.getText().toString();
					str1=s;
					// subSequence on a String returns a String, so this cast holds.
					str2=(String)strsum.subSequence(1, 2);
					str3=(String)strsum.subSequence(2, 3);
					time=str1+str2+str3;
				}
				tv_title_three.setText(time);
			}
		});
		wheel_two.setOnWheelItemSelectedListener(new Wheel.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int i, String s) {
				String time;
				String [] strings;
				String strsum;
				String str1;
				String str2;
				String str3;
				if(flage){
					strings=tv_title_three.getText().toString().split("-");
					strings[1]=s;
					if(strings[1].length()==1){
						strings[1]="0"+strings[1];
					}
					time=strings[0]+"-"+strings[1]+"-"+strings[2];
				}else {
					strsum=tv_title_three.getText().toString();
					str1=(String)strsum.subSequence(0, 1);
					str2=s;
					str3=(String)strsum.subSequence(2, 3);
					time=str1+str2+str3;
				}
				tv_title_three.setText(time);
			}
		});
		wheel_three.setOnWheelItemSelectedListener(new Wheel.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int i, String s) {
				String time;
				String [] strings;
				String strsum;
				String str1;
				String str2;
				String str3;
				if(flage){
					strings=tv_title_three.getText().toString().split("-");
					strings[2]=s;
					if(strings[2].length()==1){
						strings[2]="0"+strings[2];
					}
					time=strings[0]+"-"+strings[1]+"-"+strings[2];
				}else{
					strsum=tv_title_three.getText().toString();
					str1=(String)strsum.subSequence(0, 1);
					str2=(String)strsum.subSequence(1, 2);
					str3=s;
					time=str1+str2+str3;
				}
				tv_title_three.setText(time);
			}
		});
	}

	
	/**
	 * Single-wheel version: each selection replaces the whole title with the chosen label.
	 */
	public void JumpOnePopuWindow(Wheel wheel_one,final TextView tv_title_single,List listContext,String title,int index,boolean flage){
		wheel_one.setLabels(listContext);
		tv_title_single.setText(title);
		wheel_one.setCycleEnable(false);
		wheel_one.setSelection(index);
		wheel_one.setOnWheelItemSelectedListener(new Wheel.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int i, String s) {
				tv_title_single.setText(s);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy, so the dialog's window is not left attached to an
		// activity that is being destroyed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();

		// 把这个Activity从堆栈中出栈
		ActivityManager.getInstance().popActivityStack(this);
	}

	

}
