/*
 * Runs a chat screen with a doctor: it loads message history into a pull-to-refresh list, polls
 * for newer messages every 30 seconds, and sends text, photos, an indicator-table link or a
 * medication-history link through one send endpoint with a type code. getNetData fetches a page
 * and hands it to parse, which either appends newer messages and restarts the poll timer, or
 * prepends older ones on pull-down. Each parse updates time, lastTime and secondUrl, which later
 * requests read. Every successful send fetches messages after lastTime so the new row appears.
 * Camera photos return through request 101, album picks through Bimp.drr in onRestart.
 */
package com.galrevo.yizhen.myltr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.Topic.AlbumActivity;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.adapter.myAdapter.YizhenCounselAdapter;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.IndexDetails;
import com.galrevo.yizhen.client.entity.IndicatorDetailsItem;
import com.galrevo.yizhen.client.entity.IndicatorItem;
import com.galrevo.yizhen.client.entity.LTRSuccessItem;
import com.galrevo.yizhen.client.entity.MedHis;
import com.galrevo.yizhen.model.YizhenCounselBean;
import com.galrevo.yizhen.model.YizhenMedicalRecordsListBean;
import com.galrevo.yizhen.tools.Bimp;
import com.galrevo.yizhen.tools.HttpFileAsycTask;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.galrevo.yizhen.util.TableUtil;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshBase;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;
import com.xfb.user.custom.view.pulltofresh.library.swipemenu.SwipeMenuListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询页面
 */
public class YizhenCounselActivity extends myBaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	private LinearLayout rootView;// 根布局

	private ImageView iv_back;// 回到上一级布局

	private PullToRefreshSwipeListView lv;// 聊天显示

	/**
	 * Index 0 holds the message whose createTime seeds history paging, and the last element the
	 * one whose createTime seeds polling; the adapter displays this same list object, so it is
	 * only mutated, never replaced.
	 */
	private List<YizhenCounselBean.CounselBean> list = new ArrayList<YizhenCounselBean.CounselBean>();// 数据数据集合 ，存储聊天信息

	private EditText et;// 输入聊天信息

	private YizhenCounselAdapter adapter;

	private ImageView iv;// 发图片

	private Button btn_send;// 发文字

	private InputMethodManager mInputMethodManager;// 键盘管理

	private LinearLayout ll_popup;// 发图时的弹出菜单

	private RelativeLayout rl_take, rl_photo,rl_form,rl_med;

	/**
	 * Set in takePhoto and read in onActivityResult, so it must still hold the camera target when
	 * the result arrives.
	 */
	private String picPath;// 拍照路径

	/**
	 * Built once in onCreate from the token and uid read then; polls and post-send refreshes
	 * append a time parameter to it.
	 */
	private String firstUrl;

	/**
	 * Null until a non-empty page is parsed, which makes pull-down fall back to firstUrl.
	 */
	private String secondUrl;

	/**
	 * createTime of the last element in list, updated only when newer messages are appended; the
	 * poll task reads this field on every run, so it always uses the latest value.
	 */
	private String lastTime;

	/**
	 * Replaced each time a non-empty page of newer messages arrives and cancelled in onDestroy.
	 */
	private Timer timer;

	private TimerTask timerTask;// 定时任务

	private String token, uid;

	/**
	 * createTime of the first element in list, used to build secondUrl.
	 */
	private String time;

	/**
	 * Hint panels shown when there is no indicator or medication data to share; tv_know and
	 * tv_know_med hide them again.
	 */
	private LinearLayout ll_form_translate,ll_medication_translate;
	private TextView tv_know,tv_know_med;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yizhen_counsel);
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);
		firstUrl = "https://api.counsel.example/yiserver/v3/chat/messages" + "?token=" + token + "&uid=" + uid;
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		AppSetting.saveIsCounselPush(this,false);
		// Views must be bound before listeners attach and before initData, because the response
		// callbacks touch lv and the adapter.
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		rootView = (LinearLayout) findViewById(R.id.rootView);
		findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);
		iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		iv_back.setImageResource(R.drawable.back3);
		TextView tv = (TextView) findViewById(R.id.current_activity_text);
		tv.setText("问医生");
		lv = (PullToRefreshSwipeListView) findViewById(R.id.lv_fragtopic);
		// Only pull-down is enabled; it loads older history, and the pull-up handler is empty.
		lv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		et = (EditText) findViewById(R.id.et);
		iv = (ImageView) findViewById(R.id.iv);
		btn_send = (Button) findViewById(R.id.send);
		ll_popup = (LinearLayout) findViewById(R.id.ll_popup);
		rl_take = (RelativeLayout) findViewById(R.id.rl_take);
		rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
		rl_form = (RelativeLayout) findViewById(R.id.rl_form);
		rl_med = (RelativeLayout) findViewById(R.id.rl_med);
		ll_form_translate = (LinearLayout) findViewById(R.id.ll_form_translate);
		tv_know = (TextView) findViewById(R.id.tv_know);
		ll_medication_translate = (LinearLayout) findViewById(R.id.ll_medication_translate);
		tv_know_med = (TextView) findViewById(R.id.tv_know_med);
	}

	private void initEvent() {
		et.setOnTouchListener(this);
		iv.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_take.setOnClickListener(this);
		rl_photo.setOnClickListener(this);
		rl_form.setOnClickListener(this);
		rl_med.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		tv_know.setOnClickListener(this);
		tv_know_med.setOnClickListener(this);
		// Shows the image button when the field is empty and the send button otherwise; text of
		// only spaces still shows send, and uploadMessage rejects it after trimming.
		et.addTextChangedListener(new TextWatcher() {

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
				if (s.toString().length() == 0) {
					iv.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.GONE);
				} else {
					iv.setVisibility(View.GONE);
					btn_send.setVisibility(View.VISIBLE);
				}
			}
		});
		// Any scroll state change hides the keyboard and the attachment popup.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hideKeyBoard();
				ll_popup.setVisibility(View.GONE);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Before any page is parsed, pull-down reloads firstUrl as an append; afterwards
				// it requests older messages with isUpdata false so they are prepended. Normal
				// transcript mode stops the list jumping to the bottom when rows are inserted at
				// the top.
				getNetData(secondUrl != null ? secondUrl : firstUrl, secondUrl == null);
				lv.getRefreshableView().setTranscriptMode(
						ListView.TRANSCRIPT_MODE_NORMAL);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {

			}
		});
	}

	private void initData() {
		getNetData(firstUrl, true);
	}

	/**
	 * isUpdata true means the page holds newer messages to append, false older ones to prepend;
	 * errors are only logged and end the refresh spinner.
	 */
	private void getNetData(String url, final boolean isUpdata) {
		httpGet(url, new RequestCallBack() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("YizhenCounselActivity", error.toString());
				lv.onRefreshComplete();
			}

			@Override
			public void onResponse(String response) {
				parse(response, isUpdata);
			}
		});
	}

	/**
	 * A res other than "0" or an empty data list ends the refresh and leaves list, time, lastTime,
	 * secondUrl and the timer unchanged.
	 */
	private void parse(String json, final boolean isUpdata) {
		YizhenCounselBean bean = GsonTools.changeGsonToBean(json,
				YizhenCounselBean.class);
		if (!"0".equals(bean.res)) {
			Log.e("YizhenCounselActivity", bean.res);
			lv.onRefreshComplete();
			return;
		} else if(bean.data.size()==0){
			lv.onRefreshComplete();
			return;
		} else {
			// Example: appending 3 messages to a list of 10 makes lastTime the createTime of
			// element 12, and time stays that of element 0.
			if (isUpdata) {
				list.addAll(bean.data);
				time = list.get(0).createTime;
				lastTime = list.get(list.size() - 1).createTime;
				// Both branches install a new task that fetches after lastTime every 30,000 ms
				// with zero delay, so each non-empty newer page triggers an immediate next fetch;
				// only an empty page ends that chain and leaves the timer on its 30-second cycle.
				if(timer==null){
					timer = new Timer();
					if(timerTask!=null){
						timerTask.cancel();
					}
					timerTask = new TimerTask() {
						@Override
						public void run() {
							getNetData(
									firstUrl + "&time=" + lastTime, true);
						}
					};
					timer.schedule(timerTask, 0, 30 * 1000);
				}else{
					// A Timer cannot be rescheduled after cancel, so the old one is discarded and
					// a new one created.
					timer.cancel();
					timer = new Timer();
					if(timerTask!=null){
						timerTask.cancel();
					}
					timerTask = new TimerTask() {
						@Override
						public void run() {
							getNetData(
									firstUrl + "&time=" + lastTime, true);
						}
					};
					timer.schedule(timerTask, 0, 30 * 1000);
				}
			} else {
				// Older messages go in at the head; lastTime and the polling timer are not
				// touched.
				list.addAll(0, bean.data);
				time = list.get(0).createTime;
			}
			// Rebuilt from the current head's createTime with isNew=false, so each pull-down asks
			// for the page before the oldest message shown.
			secondUrl = "https://api.counsel.example/yiserver/v3/chat/messages" + "?token=" + token + "&uid=" + uid
					+ "&time=" + time + "&isNew=false";
			// The adapter is created on the first non-empty page, when list was still empty and
			// equals bean.data, so bean.data.size()-1 is the last row; for 20 messages row 19 is
			// selected.
			if(adapter==null){
				adapter = new YizhenCounselAdapter(YizhenCounselActivity.this,
						list, lv);
				lv.getRefreshableView().setAdapter(adapter);
				lv.getRefreshableView().setSelection(bean.data.size()-1);
				lv.onRefreshComplete();
			}else{
				adapter.notifyDataSetChanged();
				// Only appended pages scroll to the bottom; prepended history keeps the current
				// position.
				if (isUpdata) {
					lv.getRefreshableView().setSelection(
							list.size() - 1);
				}
				lv.onRefreshComplete();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fragtopic_plate:
			finish();
			break;
		case R.id.iv:
			hideKeyBoard();
			ll_popup.setVisibility(View.VISIBLE);
			ll_popup.requestFocus();
			break;
		case R.id.tv_know:
			ll_form_translate.setVisibility(View.GONE);
			break;
		case R.id.rl_photo:
			gotoAlbum();
			break;
		// showKeyBoard runs first so the list is in always-scroll mode when the refreshed messages
		// arrive.
		case R.id.send:
			showKeyBoard();
			uploadMessage();
			break;
		case R.id.rl_take:
			takePhoto();
			break;
		// Indicator and medication items first fetch the user's data to check whether there is
		// anything to share.
		case R.id.rl_form:
			getNewFormData("https://api.counsel.example/yiserver/v2/indicator/listall"+ "?uid="+uid +"&token="+token);
			break;
		case R.id.rl_med:
			getNewMedRecordData("https://api.counsel.example/yiserver/v3.2/medicine/list"+"?uid="+uid+"&token="+token+"&page=1");
			break;
		case R.id.tv_know_med:
			ll_medication_translate.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches the first page of medication records only to test for emptiness: null or empty data
	 * shows the hint panel, otherwise a link is sent by uploadMedRecordData; the records
	 * themselves are not used.
	 */
	private void getNewMedRecordData(String url) {
		httpGet(url, new RequestCallBack() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("YizhenMedRecordsActivity", error.toString());
			}

			@Override
			public void onResponse(String response) {
				YizhenMedicalRecordsListBean bean = GsonTools.changeGsonToBean(response, YizhenMedicalRecordsListBean.class);
				if(bean.data==null||bean.data.size()==0){
					ll_medication_translate.setVisibility(View.VISIBLE);
				}else{
					uploadMedRecordData();
				}
				}
		});
	}
	/**
	 * An empty keysOrder shows the hint panel; otherwise both TableUtil lists are rebuilt and
	 * getUrlAndUploadFromData reads them. A JSONException, such as a missing keysOrder, is only
	 * printed and nothing is shown to the user.
	 */
	private void getNewFormData(String url) {
		httpGet(url, new RequestCallBack() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("YizhenMedRecordsActivity", error.toString());
			}
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					JSONArray jsonArray = obj.getJSONArray("keysOrder");
					int length = jsonArray.length();
					if(length==0){
						ll_form_translate.setVisibility(View.VISIBLE);
					}else{
						// clear empties the previous list objects themselves, which affects any
						// other code still holding them, before the fields get new lists.
						if (TableUtil.indicatorItems!=null) {
							TableUtil.indicatorItems.clear();
						}
						TableUtil.indicatorItems=parseIndicator(obj.optJSONObject("allCodeDetails"),obj.optJSONArray("customizedIdsOrder"));
						if (TableUtil.indicatorDetailsItems!=null) {
							TableUtil.indicatorDetailsItems.clear();
						}
						TableUtil.indicatorDetailsItems=parseIndicatorDetails(obj.optJSONObject("indicator"),obj.optJSONArray("keysOrder"));
						// 获取指标表格链接并发送
						getUrlAndUploadFromData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 解析indicatorDetailsItem
	 */
	private List<IndicatorDetailsItem> parseIndicatorDetails(JSONObject objects,
			JSONArray arrs) {
		List<IndicatorDetailsItem> items = new ArrayList<IndicatorDetailsItem>();
		if(objects!=null&&arrs!=null){
			List<String> keys = new ArrayList<String>();
			for (int i = 0; i < arrs.length(); i++) {
				try {
					// An entry that cannot be read is logged and skipped, so keys can be shorter
					// than arrs.
					keys.add(arrs.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				JSONObject jo = objects.optJSONObject(key);
				IndicatorDetailsItem item = new IndicatorDetailsItem();
				item.date = key;
				JSONObject jvalues = jo.optJSONObject("values");
				Iterator<String> keyIter = jvalues.keys();
				item.map = new HashMap<String, IndexDetails>();
				while (keyIter.hasNext()) {
					IndexDetails detail = new IndexDetails();
					String valueKey = keyIter.next();
					JSONObject value = jvalues.optJSONObject(valueKey);
					detail.id = valueKey;
					// The first missing field aborts the rest of this try, leaving later fields at
					// defaults, but the partly filled detail is still put in the map.
					try {
						detail.unit = value.getString("unit");
						detail.value = value.getDouble("value");
						detail.type = value.getInt("type");
						detail.upperlimit = value.getDouble("upperlimit");
						detail.lowerlimit = value.getDouble("lowerlimit");
						detail.categoryName = value.getString("categoryName");
						detail.calmethod = value.getInt("calmethod");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					item.map.put(valueKey, detail);
				}
				JSONArray jmedhis = jo.optJSONArray("medhis");
				if (jmedhis!=null) {
					// Arrays are sized to the JSON length before MyJSONParser fills them; any of
					// the listed exceptions is printed and the array is kept as is.
					item.medhis = new MedHis[jmedhis.length()];
					try {
						MyJSONParser.insertArrayFromJSONNormal(item.medhis,jmedhis);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NegativeArraySizeException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				JSONArray jltrList = jo.optJSONArray("ltrList");
				if (jltrList!=null) {
					item.ltr = new LTRSuccessItem[jltrList.length()];
					try {
						MyJSONParser.insertArrayFromJSON(item.ltr,jltrList);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NegativeArraySizeException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A missing hospitalName also leaves isViewedByMe unset, since both are in one
				// try.
				try {
					item.hospitalName = jo.getString("hospitalName");
					item.isViewedByMe = jo.getString("isViewedByMe");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * 解析indicatorItem
	 */
	private List<IndicatorItem> parseIndicator(JSONObject objects,JSONArray arrs) {
		List<IndicatorItem> items=new ArrayList<IndicatorItem>();
		if(objects!=null&&arrs!=null){
			List<String> keys = new ArrayList<String>();
			for (int i = 0; i < arrs.length(); i++) {
				try {
					keys.add(arrs.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				JSONObject jo = objects.optJSONObject(key);
				IndicatorItem item = new IndicatorItem();
				item=(IndicatorItem) MyJSONParser.populateObjectFromJSON(IndicatorItem.class, jo);
				item.key = key;
				items.add(item);
			}
		}
		return items;
	}
	/**
	 * Joins the indicator keys into th and the detail dates into tr with commas, e.g. keys a, b, c
	 * give "a,b,c"; empty lists give empty strings. It also stores the dates in TableUtil.dateKey,
	 * then asks the share endpoint for a URL and sends that URL on success.
	 */
	private void getUrlAndUploadFromData() {
		//1.获取table上面的表头th和数据行tr
		String thValue = "";
		String trValue = "";
		List<IndicatorItem> tableList = TableUtil.indicatorItems;
		TableUtil.dateKey=new String[TableUtil.indicatorDetailsItems.size()];//load过来的数据  一列数据
		for (int i = 0; i < TableUtil.indicatorDetailsItems.size(); i++) {
			TableUtil.dateKey[i]=TableUtil.indicatorDetailsItems.get(i).date;
		}
		String[] dateKey=TableUtil.dateKey;
		//最后一项后面不加逗号
		for (int i = 0; i < tableList.size(); i++) {
			if(i!=tableList.size()-1){
				thValue+=tableList.get(i).key+",";
			}else{
				thValue+=tableList.get(i).key;
			}
		}
		for (int i = 0; i < dateKey.length; i++) {
			if(i!=dateKey.length-1){
				trValue+=dateKey[i]+",";
			}else{
				trValue+=dateKey[i];
			}
		}
		
		BGTask task = new BGTask(false, null, "v2/user/share/indicator/url", YizhenCounselActivity.this){
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				JSONObject object=(JSONObject) resObj;
				try {
					String url=object.getString("url");
					uploadFormData(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		task.setParam("th", thValue);
		task.setParam("tr", trValue);
		task.execute();
	}

	/**
	 * Type "2" carries the indicator share URL; on success the chat is refreshed after lastTime so
	 * the sent link appears.
	 */
	private void uploadFormData(String url) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("uid", uid);
		params.put("type", "2");
		params.put("content", url);
		httpPost("https://api.counsel.example/yiserver/v3/chat/send", params, new RequestCallBack() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(YizhenCounselActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				getNetData(
						firstUrl + "&time=" + lastTime, true);
			}
		});
		
	}
	
	/**
	 * 发送文字信息
	 */
	private void uploadMessage() {
		String mes = et.getText().toString().trim();
		if (mes.length() == 0) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("uid", uid);
			params.put("type", "0");
			params.put("content", mes);
			httpPost("https://api.counsel.example/yiserver/v3/chat/send", params, new RequestCallBack() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(YizhenCounselActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response) {
					// Cleared only after the server accepts the message, then newer messages are
					// fetched and the keyboard shown again.
					et.setText("");
					getNetData(
							firstUrl + "&time=" + lastTime, true);
					showKeyBoard();
				}
			});
		}
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.addCategory("android.intent.category.DEFAULT");
		String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".jpg";
		picPath = getPhotopath() + name;
		Uri photoUri = Uri.fromFile(new File(picPath));
		intent.putExtra("output", photoUri);
		startActivityForResult(intent, 101);
	}

	/**
	 * Returns the Camera directory under external storage, ending in a slash so a file name can be
	 * appended; mkdirs makes sure it exists and its result is ignored.
	 */
	private String getPhotopath() {
		String fileName = "";
		String pathUrl = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
		File file = new File(pathUrl);
		file.mkdirs();// 创建文件夹
		return pathUrl+fileName;
	}

	/**
	 * 进入相册选择
	 */
	private void gotoAlbum() {
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra("amount", 1);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful capture for request 101 is uploaded; a cancelled capture does nothing.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			uploadImage(picPath);
		}
	}

	/**
	 * Reused path list for the upload task; cleared before each upload so it holds one path.
	 */
	private List<String> strList = new ArrayList<String>();
	private String absolutePath;

	/**
	 * 上传图片
	 * 
	 * @param path
	 */
	private void uploadImage(String path) {
		// 图片压缩并保存
		try {
			Log.e("old", path);
			Bitmap bitmap = Bimp.revitionReportImageSize(path);
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/yizhen", System.currentTimeMillis() + ".jpg");
			Log.e("new", file.getAbsolutePath());
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			strList.clear();
			strList.add(path);
			// Final so the upload callback can add content once the image result is known.
			final Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("uid", uid);
			params.put("type", "1");

			HttpFileAsycTask httpFileAsycTask = new HttpFileAsycTask(strList,
					this);
			httpFileAsycTask.execute("http://img.counsel.example");
			httpFileAsycTask
					.setOnResultListern(new HttpFileAsycTask.ResultListern() {

						@Override
						public void onResult(String result) {
							// A null result means the image upload failed and no chat message is
							// sent.
							if (result == null) {
								Toast.makeText(YizhenCounselActivity.this,
										"图片上传失败", Toast.LENGTH_SHORT).show();
							} else {
								params.put("content", result);
								httpPost("https://api.counsel.example/yiserver/v3/chat/send", params,
										new RequestCallBack() {

											@Override
											public void onErrorResponse(
													VolleyError error) {
												Toast.makeText(YizhenCounselActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onResponse(
													String response) {
												getNetData(
														firstUrl + "&time="
																+ lastTime,
														true);
											}
										});
							}
						}
					});

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 上传用药记录
	 */
	private void uploadMedRecordData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("uid", uid);
		params.put("type", "3");
		
		params.put("content", "https://api.counsel.example/yiserver/v3/webview/v3_2MyMedicineHistoryGantt" +"?token="+token+"&uid="+uid);
		httpPost("https://api.counsel.example/yiserver/v3/chat/send", params, new RequestCallBack() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(YizhenCounselActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponse(String response) {
				getNetData(
						firstUrl + "&time=" + lastTime, true);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et:
			showKeyBoard();
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Always-scroll transcript mode keeps the list at the bottom as rows are added; pull-down
	 * switches it back to normal.
	 */
	private void showKeyBoard() {
		ll_popup.setVisibility(View.GONE);
		et.requestFocus();
		mInputMethodManager.showSoftInput(et, 0);
		lv.getRefreshableView().setTranscriptMode(
				ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	public void hideKeyBoard() {
		et.clearFocus();
		mInputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (Bimp.drr.size() != 0) {
			String path=Bimp.drr.get(0);
			Bimp.drr.clear();
			uploadImage(path);
		}
	}
}
