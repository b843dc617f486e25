/*
 * Shows one lab report image full screen with pinch-zoom and lets the user change its test date,
 * change its hospital, or delete it. onCreate reads the report's id, dates, hospital name and
 * image file name from the Intent, then builds the views, three reusable bottom popups and the
 * click wiring. Every click goes through one onClick switch that opens a popup or starts an
 * action. Date and hospital changes post to the same edit endpoint with the report id; on success
 * they update the label, close the popup and set refresh flags. Deletion passes through three
 * dialogs and a local password check before posting to the delete endpoint and closing the screen.
 */
package com.galrevo.yizhen.myltr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.model.HospBean;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.view.Wheel;
import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

//化验单大图详细介绍
public class YizhenRepSucPicDetailActivity extends myBaseActivity implements
		View.OnClickListener{
	
	private LinearLayout ll_popup_single;
	/**
	 * Action popup with the report-error, delete and cancel buttons; created once in initPop and
	 * reused each time it is shown.
	 */
	private PopupWindow pop_single;
	private ImageView iv_back;
	private TextView tv_help;
	private ImageView iv_time;
	private PhotoView image;
	
	private TextView tv_time;
	private TextView tv_title_three;
	private LinearLayout ll_popup_three;
	private PopupWindow pop_three;
	private Wheel wheel1;
	private Wheel wheel2;
	private Wheel wheel3;
	/**
	 * Year, month and day labels for the three date wheels, rebuilt from scratch each time the
	 * date popup opens.
	 */
	private List<String> list1 = new ArrayList<String>();
	private List<String> list2 = new ArrayList<String>();
	private List<String> list3 = new ArrayList<String>();
	
	private ImageView iv_hosptail;
	private TextView tv_hosptail;
	private LinearLayout ll_popup_hosptail;
	private PopupWindow pop_hosptail;
	private EditText et_hosptail;
	private TextWatcher hospWatcher;
	/**
	 * Each hospital search increments this counter; a response whose captured value no longer
	 * matches it is dropped, so only the latest query fills the wheel.
	 */
	private int searchSeq;
	private Wheel wheel_hosptial;
	/**
	 * Search results, kept in the same order as their names in list_hos, so a name's index in
	 * list_hos is its item's index here.
	 */
	private List<HospBean.HospItem> list_HospItem = new ArrayList<HospBean.HospItem>();
	private List<String> list_hos = new ArrayList<String>();
	
	private String uid;
	private String token ;
	/**
	 * Report id from the Intent, 0 when the extra is missing; sent as ltrid in every edit and
	 * delete request.
	 */
	private int id;
	private String createtime;
	private String testtime;
	private String pic;
	private String hosname;
	/**
	 * Locally stored login password, compared with what the user types before a delete.
	 */
	private String password;
	private String strFlag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yizhen_rep_sucpic);
		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);
		createtime = intent.getStringExtra("createtime");
		testtime = intent.getStringExtra("testtime");
		hosname = intent.getStringExtra("hosname");
		pic = intent.getStringExtra("pic");
		uid = AppSetting.getUid(this);
		token = AppSetting.getToken(this);
		password = AppSetting.getPassword(this);
		// Order matters: initPop creates the popup views and wheels that onClick and the jump
		// methods use, and initEvent attaches listeners to views that initView looked up.
		initView();
		initPop();
		initEvent();
		Log.e("uid", uid);
		Log.e("error", "id="+ id +"  createtime="+
		createtime +"  testtime="+ testtime +"   hosname="+ hosname);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_help = (TextView) findViewById(R.id.tv_selector);
		image = (PhotoView) findViewById(R.id.image);
		// The image URL is a fixed origin path plus the file name from the Intent; a missing extra
		// becomes the literal text null in the URL.
		String url = "http://img.example/origin/" + pic;
		
		Glide.with(this)
				.load(url)
				.asBitmap()//强制 Glide 返回一个 Bitmap 对象
				.fitCenter()//缩放图像让图像按比例完整显示,一个边可能会有空隙
				.placeholder(R.drawable.yulantu_4)//占位图(先显示着)
				.error(R.drawable.yulantu_6)//错误的占位图
				.into(image);
		tv_time = (TextView) findViewById(R.id.tv_time);
		// Both labels start from the Intent values and are only rewritten after a successful
		// server edit.
		tv_time.setText(testtime);
		iv_time = (ImageView) findViewById(R.id.iv_time);
		tv_hosptail = (TextView) findViewById(R.id.tv_hosptail);
		tv_hosptail.setText(hosname);
		iv_hosptail = (ImageView) findViewById(R.id.iv_hosptail);
	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		tv_help.setOnClickListener(this);
		iv_time.setOnClickListener(this);
		iv_hosptail.setOnClickListener(this);
	}

	private void initPop() {
		// 第一个pop---识别报告有误、删除、取消
		View view = View.inflate(this, R.layout.item_popupwindows, null);
		// Each of the three popups is created once here; the jump methods later show it at the
		// bottom of the window.
		pop_single = UtilTools.showDialog(view);
		ll_popup_single = (LinearLayout) view.findViewById(R.id.ll_popup);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// The layout's camera and photo buttons are relabelled as report-error and delete, but
		// onClick still dispatches on their original ids.
		bt1.setText("识别报告有误");
		bt2.setText("删除");
		// Tapping the popup's parent layout closes it the same way as the cancel button.
		parent.setOnClickListener(this);
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);

		// 第2个pop---三级联动(时间)
		View View_three = View.inflate(this,R.layout.item_popupwindows_three, null);
		pop_three = UtilTools.showDialog(View_three);
		ll_popup_three = (LinearLayout) View_three.findViewById(R.id.ll_popup_reg3);
		tv_title_three = (TextView) View_three.findViewById(R.id.item_popupwindows_reg_title3);
		Button btn_confirm_three = (Button) View_three.findViewById(R.id.item_popupwindows_reg_confirm3);
		Button btn_cancel3 = (Button) View_three.findViewById(R.id.btn_cancel3);
		wheel1 = (Wheel) View_three.findViewById(R.id.wheel1);
	    wheel2 = (Wheel) View_three.findViewById(R.id.wheel2);
		wheel3 = (Wheel) View_three.findViewById(R.id.wheel3);
		RelativeLayout parent3 = (RelativeLayout) View_three.findViewById(R.id.parent3);
		parent3.setOnClickListener(this);
		btn_cancel3.setOnClickListener(this);
		btn_confirm_three.setOnClickListener(this);

		// 第3个pop---医院
		View view_hosptail = View.inflate(this,	R.layout.item_popuowindows_hosptail, null);
		pop_hosptail = UtilTools.showDialog(view_hosptail);
		ll_popup_hosptail = (LinearLayout) view_hosptail.findViewById(R.id.ll_popup_reg_hosptail);
		Button btn_confirm_hosptail = (Button) view_hosptail.findViewById(R.id.item_popupwindows_reg_confirm_hosptail);
		Button btn_cancel_hosptail = (Button) view_hosptail.findViewById(R.id.btn_cancel_hosptail);
		RelativeLayout parent_hosptail = (RelativeLayout) view_hosptail.findViewById(R.id.parent_hosptail);
		et_hosptail = (EditText) view_hosptail.findViewById(R.id.et_hosptail);
		wheel_hosptial = (Wheel) view_hosptail.findViewById(R.id.wheel_hosptial);
		btn_confirm_hosptail.setOnClickListener(this);
		btn_cancel_hosptail.setOnClickListener(this);
		parent_hosptail.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parent:// 第一个popu隐藏
			ll_popup_single.clearAnimation();
			pop_single.dismiss();
			break;
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.tv_selector:// 右上查看
			jumpHelpPop();
			break;
		case R.id.iv_time:// 弹出时间popup
			jumpTimePop();
			break;
		case R.id.iv_hosptail:// 弹出医院popup
			// The text is cleared before jumpHosptail attaches its new watcher, so this reset does
			// not start a search through that watcher.
			et_hosptail.setText("");
			et_hosptail.setHint("医院名称");
			jumpHosptail();
			break;
		case R.id.item_popupwindows_cancel:// 取消---第一个popu
			ll_popup_single.clearAnimation();
			pop_single.dismiss();
			break;
		case R.id.parent3:// 隐藏---第2个popup
			ll_popup_three.clearAnimation();
			pop_three.dismiss();
			break;
		case R.id.btn_cancel3:// 取消---第2个popup
			ll_popup_three.clearAnimation();
			pop_three.dismiss();
			break;
		case R.id.item_popupwindows_reg_confirm3:
			uploadTimeData();
			break;
		// Unlike the cancel button, tapping outside also empties both result lists and resets the
		// wheel labels.
		case R.id.parent_hosptail:// 隐藏---第3个popup
			ll_popup_hosptail.clearAnimation();
			pop_hosptail.dismiss();
			list_hos.clear();
			list_HospItem.clear();
			wheel_hosptial.setLabels(list_hos);
			break;
		case R.id.btn_cancel_hosptail:// 取消---第3个popup
			ll_popup_hosptail.clearAnimation();
			pop_hosptail.dismiss();
			break;
		case R.id.item_popupwindows_reg_confirm_hosptail:
			uploadHosptailData();
			break;
		// Only shows a toast; no report-error request is sent.
		case R.id.item_popupwindows_camera:
			Toast.makeText(this, "识别报告有误", 0).show();
			break;
		case R.id.item_popupwindows_Photo:
			// Starts the delete dialog chain; the action popup closes at once while the dialog
			// stays up.
			showDialog();
			ll_popup_single.clearAnimation();
			pop_single.dismiss();
			break;
		default:
			break;

		}
	}

	/**
	 * Submits the chosen date only if it is not after today, comparing year, then month, then day.
	 * Example: in the current year and month, day 10 is sent when today is day 10, but day 11
	 * matches no branch, so nothing is sent and the popup stays open.
	 */
	private void uploadTimeData() {
		String time = tv_title_three.getText().toString().trim();
		// 对比日期,只提交不晚于今天的日期
		String[] str = time.split("-");
		// The title text must have three numeric parts joined by dashes, or parseInt throws here.
		int curyear = Integer.parseInt(str[0]);
		int curmonth = Integer.parseInt(str[1]);
		int curday = Integer.parseInt(str[2]);
		int year = Integer.parseInt(CommonUtil.getStringYear());
		int month = Integer.parseInt(CommonUtil.getStringMonth());
		int day = Integer.parseInt(CommonUtil.getStringDay());
		if (curyear < year) {
			loadTimeNetData(time);
		} else if (curyear == year) {
			if (curmonth < month) {
				loadTimeNetData(time);
			} else if (curmonth == month) {
				if (curday < day) {
					loadTimeNetData(time);
				} else if (curday == day) {
					loadTimeNetData(time);
				}
			}
		}
	}

	/**
	 * Sends only testtime with the report id. The label, popup and refresh flags change only in
	 * onResponse, which does not inspect the response body. Errors are only logged and leave the
	 * popup open.
	 */
	private void loadTimeNetData(final String time) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("uid", uid);
		params.put("ltrid", id + "");
		params.put("testtime", time);
		httpPost("https://api.example/yiserver/ltr/edit", params,new RequestCallBack() {
			
			@Override
			public void onResponse(String response) {
				AppSetting.saveTableUpdate("true");
				tv_time.setText(time);
				ll_popup_three.clearAnimation();
				pop_three.dismiss();
				YizhenReportSetActivity.isRestartShow = true;
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("YizhenRepSucPicDetailActivity", error.toString());
			}
		});
		
	}

	private void jumpHelpPop() {
		// 显示PopupWindows
		Animation animationIn = AnimationUtils.loadAnimation(this,R.anim.activity_translate_in);
		ll_popup_single.startAnimation(animationIn);
		pop_single.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0, 0);
	}

	private void jumpTimePop() {
		// Lists are rebuilt on every opening. Year labels run from 1900 to the current year, so
		// year Y sits at index Y - 1900; months and days sit at index value - 1.
		list1.clear();
		list2.clear();
		list3.clear();
		// 1900年到今年;1-12月;1-31日
		for (int i = 1900; i <= Integer.parseInt(CommonUtil.getStringYear()); i++) {
			list1.add(i + "");
		}
		for (int i = 1; i <= 12; i++) {
			list2.add(i + "");
		}
		// The day list has the same 31 entries whatever month is chosen.
		for (int i = 1; i <= 31; i++) {
			list3.add(i + "");
		}
		String year = CommonUtil.getStringYear();
		int intyear = Integer.parseInt(year);
		String month = CommonUtil.getStringMonth();
		int intmonth = Integer.parseInt(month);
		String day = CommonUtil.getStringDay();
		int intday = Integer.parseInt(day);
		// Today's date as a dash-joined string, the format uploadTimeData later splits. It is
		// passed with initial wheel indexes for today, for example month 3 at index 2.
		String date = year + "-" + month + "-" + day;
		JumpThreePopuWindow(wheel1, wheel2, wheel3, tv_title_three, list1,list2, list3, date, intyear - 1900, intmonth - 1,intday - 1, true);

		Animation animationIn = AnimationUtils.loadAnimation(this,R.anim.activity_translate_in);
		ll_popup_three.startAnimation(animationIn);
		pop_three.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0, 0);

	}

	private void uploadHosptailData() {
		// The selected label maps back to its HospItem by its index in list_hos. An empty label
		// (from blank input) or the no-match placeholder is rejected before the lookup, since
		// neither has an item. If two hospitals share a name, indexOf picks the first.
		String hosp_name = wheel_hosptial.getSelectLabel();
		if (!TextUtils.isEmpty(hosp_name) && !"暂无匹配医院".equals(hosp_name)) {
			final String hosname = list_HospItem.get(list_hos.indexOf(hosp_name)).hosname;
			Log.e("error",list_HospItem.get(list_hos.indexOf(hosp_name)).hosname	+ "  id="+ list_HospItem.get(list_hos.indexOf(hosp_name)).id);
			// 上传服务器
			Map<String, String> params = new HashMap<String, String>();
			params.put("ltrid", id + "");
			params.put("hospitalname", hosname);
			params.put("token", token);
			params.put("uid", uid);
			// Same edit endpoint as the date change, but sending hospitalname instead of testtime;
			// the label changes only after a response arrives.
			httpPost("https://api.example/yiserver/ltr/edit", params,new RequestCallBack() {
				
				@Override
				public void onResponse(String response) {
					AppSetting.saveTableUpdate("true");
					tv_hosptail.setText(hosname);
					ll_popup_hosptail.clearAnimation();
					pop_hosptail.dismiss();
					YizhenReportSetActivity.isRestartShow = true;
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("YizhenRepSucPicDetailActivity", error.toString());;
				}
			});
			
			
		} else {
			Toast.makeText(this, "尚未选择医院", 0).show();
		}
	}

	/**
	 * Old results are emptied before the popup shows, so an earlier search cannot be confirmed.
	 */
	private void jumpHosptail() {
		list_HospItem.clear();
		list_hos.clear();
		// 显示PopupWindows
		Animation animationIn = AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in);
		ll_popup_hosptail.startAnimation(animationIn);
		pop_hosptail.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
				0, 0);

		// Removing the previous watcher keeps a single listener. Otherwise each opening would add
		// another, and every keystroke would start several searches.
		if (hospWatcher != null) et_hosptail.removeTextChangedListener(hospWatcher);
		et_hosptail.addTextChangedListener(hospWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String strInput = s.toString().trim();
				// Blank input shows one empty label, which uploadHosptailData treats as no
				// selection.
				if (TextUtils.isEmpty(strInput)) {
					list_hos.clear();
					list_hos.add("");
					wheel_hosptial.setLabels(list_hos);
				} else {
					// The untrimmed text is searched, so leading or trailing spaces are
					// URL-encoded into the query.
					doSearch(s.toString());
				}
			}

		});
	}

	/** 根据用户输入的内容访问网络数据 **/
	private void doSearch(String strText) {
		// Both lists are cleared before the request, so new results replace the old ones instead
		// of being appended.
		list_HospItem.clear();
		list_hos.clear();
		// For example, typing a and then ab gives seq 1 and then seq 2. If reply 1 arrives last,
		// it is dropped because searchSeq is already 2.
		final int seq = ++searchSeq;
		String strUrl = "";
		try {
			strUrl = "https://api.example/yiserver/v2/doctor/hospital/keywords/" + URLEncoder.encode(strText, "UTF-8");
			httpGet(strUrl, new RequestCallBack() {
				
				@Override
				public void onResponse(String response) {
					if (seq != searchSeq) return;
					HospBean hosp = GsonTools.changeGsonToBean(response, HospBean.class);
					// matchedHospitals fills list_HospItem, and updatePickView then builds
					// list_hos from it in the same order.
					list_HospItem.addAll(hosp.matchedHospitals);
					updatePickView();
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("YizhenRepSucPicDetailActivity", error.toString());
				}
			}, true);
		} catch (UnsupportedEncodingException e1) {
			// UTF-8 is a charset Java must support, so this catch is not expected to run.
			e1.printStackTrace();
		}
		
	}

	/** 更新PickView中的备选内容 **/
	private void updatePickView() {
		// With no results, the wheel gets only the placeholder label and cycling is turned off so
		// it cannot wrap; with results, cycling is on.
		if (list_HospItem == null || list_HospItem.size() == 0) {
			list_hos.add("暂无匹配医院");
			wheel_hosptial.setLabels(list_hos);
			wheel_hosptial.setDivider(getResources().getColor(R.color.white),0);
			wheel_hosptial.setCycleEnable(false);
		} else {
			for (HospBean.HospItem item : list_HospItem) {
				list_hos.add(item.hosname);
			}
			wheel_hosptial.setLabels(list_hos);
			wheel_hosptial.setDivider(getResources().getColor(R.color.white),0);
			wheel_hosptial.setCycleEnable(true);
		}
	}

	/**
	 * First of three dialogs: confirm the intent to delete, then enter the password, then accept a
	 * final warning before deleteRepData runs.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("将要删除这张化验单")
				.setMessage(
						"需要填写登陆密码才能删除数据，且删除这张化验单后，相关的所有数据也将被全部删除，是否继续？")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								showDeleteDialog();
								dialog.cancel();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
	}

	private void showDeleteDialog() {
		final EditText input = new EditText(this); 
		// Masked text entry for the password.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this)
				.setTitle("正在删除化验单")
				.setMessage("请输入密码")
				.setView(input)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String strPassword = input.getText().toString();
								// The check is local against the stored password; deleteRepData
								// sends only token, uid and ltrid, never the password.
								if(password.equals(strPassword)) {
									showWarnDialog();
								} else {
									showErroeDialog();
								}
							}
						})
				.setNegativeButton("放弃",
						new DialogInterface.OnClickListener() {
							// Cancel does nothing extra; the dialog button already closes the
							// dialog.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
	
	private void showWarnDialog() {
		new AlertDialog.Builder(YizhenRepSucPicDetailActivity.this).setTitle("警告").setMessage("密码正确，数据将从服务器永久删除，是否确定删除？")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteRepData();
			}
		}).setNegativeButton(android.R.string.no, null).show();
	}

	/**
	 * Any response flags the report list for refresh and closes this screen. Errors are only
	 * logged, and the screen stays open.
	 */
	private void deleteRepData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("uid", uid);
		params.put("ltrid", id+"");
		httpPost("https://api.example/yiserver/ltr/delete", params,new RequestCallBack() {
			
			@Override
			public void onResponse(String response) {
				Log.e("YizhenRepSucPicDetailActivity-res", response);
				//删除数据之后需要刷新列表
				YizhenReportSetActivity.isRestartShow = true;
				finish();
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("YizhenRepSucPicDetailActivity", error.toString());
			}
		});
		
	}

	/**
	 * Shown after a wrong password; to retry, the user must start again from the delete button.
	 */
	private void showErroeDialog() {
		new AlertDialog.Builder(this).setTitle("出错了").setMessage("密码错误，你不能删除该化验单。请重试。")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
	
}
