/*
 * Lets the user pick which indicators and which dates of a loaded follow-up table to pass on, then
 * either sends them as an in-app message or shares a link through WeChat. LTRShareContentActivity
 * writes the static selection flags (isIndexSelected, isTimeSelected) and the update flags.
 * onResume turns those flags into hint text and calls validateButtonStatus, which filters
 * TableUtil's data into the static indicatorItems, indicatorDetailsItems, bigTable, isHealthy and
 * dateKey fields. Preview and share stay disabled until both hints are non-empty. Both send and
 * share first call getUrl to fetch a server URL for the selection, then hand that URL to a
 * callback.
 */
package com.galrevo.yizhen.myltr;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.entity.IndexDetails;
import com.galrevo.yizhen.client.entity.IndicatorDetailsItem;
import com.galrevo.yizhen.client.entity.IndicatorItem;
import com.galrevo.yizhen.dao.MessageDao;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.TableUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LTRShareActivity extends FragmentActivity implements OnClickListener{

	private ImApp app = null;
	private RelativeLayout rlIndex,rlTime,rlPreview;
	private Button btnShare;	
	private TextView mTitleTextView;
	private TextView tvIndexHint,tvTimeHint,tvPreview;
	private int type;
	
	PopupWindow popShare = null;
	View popViewShare;
	LinearLayout llPopupShare,llPopupShareItem,llShareContainer;
	
	/**
	 * Parallel to SHARENAMES: entry i supplies the icon and label of popup item i, and position 0
	 * or 1 picks the WeChat scene in wechatShare.
	 */
	private final int []SHAREICONS = {
			R.drawable.wechat_friend, 
			R.drawable.friend_quan,	
	};
	
	private final String []SHARENAMES = {
			"微信好友", 
			"微信朋友圈",
	};
	
	private LinearLayout llBack;


		
	/**
	 * Set by the selection screen. Index i of isIndexSelected lines up with
	 * TableUtil.indicatorItems and codeNames, and index i of isTimeSelected lines up with
	 * TableUtil.dateKey.
	 */
	public static Boolean[] isIndexSelected;
	public static Boolean[] isTimeSelected;
	public static Boolean isIndexUpdate = false;
	public static Boolean isTimeUpdate = false;
	private ImageView ivShare;
	private TextView tvShare;
	
	/**
	 * Filtered copies built by validateButtonStatus. The bigTable and isHealthy rows follow
	 * indicatorDetailsItems (one row per kept date entry) and their columns follow indicatorItems.
	 */
	static List<IndicatorItem> indicatorItems;
	private List<String> selectedDate;
	static List<IndicatorDetailsItem> indicatorDetailsItems;
	static String[][] bigTable;
	static int[][] isHealthy;
	static String[] dateKey;
	private IWXAPI wxApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ltr_share);
		app = (ImApp) getApplication();
		// The API is registered under the app id here, in onCreate, ahead of any wechatShare call
		// that uses wxApi.sendReq.
		wxApi = WXAPIFactory.createWXAPI(LTRShareActivity.this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		ActionBar mActionBar = getActionBar();			 
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
			
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_custom_basicinfo, null);
		mTitleTextView = (TextView) mCustomView.findViewById(R.id.current_activity_text);
		mTitleTextView.setText("指定分享部分");
		llBack = (LinearLayout) mCustomView.findViewById(R.id.btn_back);
		llBack.setOnClickListener(this);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		rlIndex = (RelativeLayout) findViewById(R.id.rl_index);
		rlIndex.setOnClickListener(this);
		rlTime = (RelativeLayout) findViewById(R.id.rl_time);
		rlTime.setOnClickListener(this);
		rlPreview = (RelativeLayout) findViewById(R.id.rl_preview);
		rlPreview.setOnClickListener(this);
		
		btnShare = (Button) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		// The "load" extra defaults to true. True means send mode and false means share mode, and
		// table data is loaded only in send mode.
		btnShare.setText(getIntent().getBooleanExtra("load", true) ? "发送" : "分享");
		type = getIntent().getBooleanExtra("load", true) ? TableUtil.SEND : TableUtil.SHARE;
		
		tvIndexHint = (TextView) findViewById(R.id.tv_index_hint);
		tvTimeHint = (TextView) findViewById(R.id.tv_time_hint);			
		tvPreview = (TextView) findViewById(R.id.tv_preview);
		
		// Preview and share begin disabled, and validateButtonStatus enables them once both an
		// indicator and a date are chosen.
		rlPreview.setClickable(false);
		btnShare.setClickable(false);
		
		if(getIntent().getBooleanExtra("load", true))
		TableUtil.loadData(LTRShareActivity.this,null);
		
		InitPopView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		// The "source" extra tells the content screen what to list: 0 for indicators, 1 for dates.
		case R.id.rl_index:
			Intent index = new Intent(LTRShareActivity.this,LTRShareContentActivity.class);
			index.putExtra("source", 0);
			startActivity(index);
			break;
			
		case R.id.rl_time:
			Intent time = new Intent(LTRShareActivity.this,LTRShareContentActivity.class);
			time.putExtra("source", 1);
			startActivity(time);
			break;
		case R.id.rl_preview:
			Intent preview = new Intent(LTRShareActivity.this,MedSubTableActivity.class);
			startActivity(preview);
			break;
		case R.id.btn_share:
			// In send mode the fetched URL becomes a chat message built from this activity's
			// intent extras, titled with the stored username plus a fixed suffix, and the screen
			// closes once the message is handed off.
			if(type == TableUtil.SEND){
				GetUrlListener listener = new GetUrlListener() {
					
					@Override
					public void getUrl(String value) {
						ImApp.imservice.sendMessage(
								null,
								MessageDao.convertToMessage(value, getIntent()
										.getExtras(), 3,
										0, LTRShareActivity.this, 
										AppSetting.getUsername(ImApp.getContext()) + "的识别结果"));
						finish();
					}

				};
				getUrl(listener);
					
				
			}else if(type == TableUtil.SHARE){
				// The popup content is animated in and then shown at the bottom of the window.
				llPopupShare.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				popShare.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

			}
			break;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Hints are rebuilt only when the selection screen raised the update flag, and the flag is
		// cleared so that a resume with no change keeps the current hints. With items 0 and 2
		// selected, the hint is their shownames joined and each followed by a space.
		int j = 0;
		String index = "";
		if(isIndexUpdate){
			isIndexUpdate = false;
			for (int i = 0; i < isIndexSelected.length; i++){
				if(isIndexSelected[i]){
					index = index + TableUtil.indicatorItems.get(i).showname + " ";
					j ++;
				}
			}
			if(j != 0)
				tvIndexHint.setText(index);
			else
				tvIndexHint.setText("");
			validateButtonStatus();
		
		}
		
		int t = 0;
		String time = "";
		if(isTimeUpdate){
			isTimeUpdate = false;
			// selectedDate is rebuilt in dateKey order, and wechatShare reads its first and last
			// entries.
			selectedDate = new ArrayList<String>();
			selectedDate.clear();
			for (int i = 0; i < isTimeSelected.length; i++){
				if(isTimeSelected[i]){
					selectedDate.add(TableUtil.dateKey[i]);
					time = time + TableUtil.dateKey[i] + " ";
					t ++;
				}
			}
			if(t != 0)
				tvTimeHint.setText(time);
			else
				tvTimeHint.setText("");
			
			validateButtonStatus();
		}

			
	}
	
	void validateButtonStatus(){
		// A hint counts as set only when its text is non-empty, so clearing every choice on either
		// side disables preview and share again.
		if(tvIndexHint.getText().toString().length() != 0 && tvTimeHint.getText().toString().length() != 0){
			tvPreview.setTextColor(Color.parseColor("#000000"));
			rlPreview.setClickable(true);
			btnShare.setBackgroundResource( R.drawable.btn_custom_noborder_bggreen);
			btnShare.setClickable(true);
			
			// The nested loops keep TableUtil's order rather than selection order. A detail entry
			// is kept for each selected date it equals, so an entry whose date appears twice in
			// dateKey is added twice.
			indicatorDetailsItems = new ArrayList<IndicatorDetailsItem>();
			for(int i = 0 ;i < TableUtil.indicatorDetailsItems.size(); i ++){
				for(int a = 0 ; a < isTimeSelected.length; a ++){
					if(isTimeSelected[a] == true && TextUtils.equals(TableUtil.indicatorDetailsItems.get(i).date, TableUtil.dateKey[a]))
						indicatorDetailsItems.add(TableUtil.indicatorDetailsItems.get(i));
				}
			}
			indicatorItems = new ArrayList<IndicatorItem>();
			for(int i = 0 ; i < TableUtil.indicatorItems.size(); i ++){
				for(int a = 0 ; a < isIndexSelected.length ; a ++){
					if(isIndexSelected[a] == true && TextUtils.equals(TableUtil.indicatorItems.get(i).showname, TableUtil.codeNames[a]))
						indicatorItems.add(TableUtil.indicatorItems.get(i));
				}
			}
			
			// Every cell starts as "-" and healthy (1), so an indicator missing from a date's map
			// shows a dash.
			bigTable = new String[indicatorDetailsItems.size()][indicatorItems.size()];
			isHealthy =  new int[indicatorDetailsItems.size()][indicatorItems.size()];
			dateKey = new String[indicatorDetailsItems.size()];
			for (int i = 0; i < indicatorDetailsItems.size(); i ++){
				dateKey[i] = indicatorDetailsItems.get(i).date ;
					for(int j = 0 ; j < indicatorItems.size(); j ++){
						bigTable[i][j] = "-" ;
						isHealthy[i][j] = 1;
						IndexDetails item = indicatorDetailsItems.get(i).map.get(indicatorItems.get(j).key);
						if (item != null){
							// Type 0 is numeric: calmethod 1 is formatted with a scientific
							// pattern and a "U" before the unit, and any other calmethod prints
							// the raw value plus the unit.
							if (item.type == 0){
								if (item.calmethod == 1){
									DecimalFormat df = new DecimalFormat( "#.##E0");
									bigTable[i][j] = df.format(item.value) + "U" + item.unit;
								}else {
									bigTable[i][j] = item.value + item.unit;
								}
								// A value outside [lowerlimit, upperlimit] is flagged 0, and
								// values equal to either limit stay healthy.
								if(item.value < item.lowerlimit || item.value > item.upperlimit)
									isHealthy[i][j] = 0;
							}else {
								// Other types are qualitative: 0 shows the negative label and any
								// other value shows the positive label, but only a value of
								// exactly 1 is flagged unhealthy.
								bigTable[i][j] = item.value == 0 ? "阴(-)" : "阳(+)";
								if(item.value == 1)
									isHealthy[i][j] = 0;
							}				
						}
					}
			}
		}else{
			// Greys out the preview and disables both actions. The static table fields are not
			// rebuilt on this path.
			tvPreview.setTextColor(Color.parseColor("#eaeaea"));
			rlPreview.setClickable(false);
			btnShare.setBackgroundResource(R.drawable.btn_custom_noborder_btngrey);
			btnShare.setClickable(false);
		}
		
	}
	
	
	/**
	 * Called once from onCreate. It adds one item per SHARENAMES entry, each at least a quarter of
	 * the screen width in both directions; a 1080-pixel-wide screen gives 270 pixels.
	 */
	public void InitPopView(){
		popShare = new PopupWindow(this);
		popViewShare = LayoutInflater.from(this).inflate(R.layout.activity_bigtable_popupwindows_share, null);
        llPopupShare = (LinearLayout) popViewShare.findViewById(R.id.ll_popup_share);
    	llShareContainer = (LinearLayout) popViewShare.findViewById(R.id.hsv_share_container);
    	
    	WindowManager wm = this.getWindowManager();
		int screenWidth = wm.getDefaultDisplay().getWidth();
    	for(int i = 0; i < SHARENAMES.length; i++){        
        	
            llPopupShareItem = (LinearLayout)LayoutInflater.from(LTRShareActivity.this).inflate(R.layout.activity_bigtable_popupwindows_share_item, null);
            llPopupShareItem.setMinimumHeight(screenWidth / 4);
            llPopupShareItem.setMinimumWidth(screenWidth / 4);
            ivShare = (ImageView) llPopupShareItem.findViewById(R.id.iv_share_image);
            tvShare = (TextView) llPopupShareItem.findViewById(R.id.tv_share_text);
            ivShare.setBackgroundResource(SHAREICONS[i]);
            tvShare.setText(SHARENAMES[i]);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 10, 0, 10);

            // A final copy of the loop index lets the click listener know which item was tapped.
            final int position = i;
            llPopupShareItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GetUrlListener listener = new GetUrlListener() {
						
						@Override
						public void getUrl(String value) {
							if(position == 0){
								wechatShare(0,value);
							}else if(position == 1)
								wechatShare(1,value);
						}
					};
					getUrl(listener);
				}
			});
            llShareContainer.addView(llPopupShareItem,lp);
        }

        popShare.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popShare.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that the focusable popup can be dismissed by touches
        // outside it.
        popShare.setBackgroundDrawable(new BitmapDrawable());
        
        popShare.setFocusable(true);
        popShare.setOutsideTouchable(true);
        
        popShare.setContentView(popViewShare);
        
        cancelShareBtn = (Button) popViewShare.findViewById(R.id.tv_cancel_share);
        cancelShareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel button dismisses the popup and also clears the slide-in animation
				// started in onClick.
				popShare.dismiss();
				llPopupShare.clearAnimation();

			}
		});
	}
	
	
	private interface GetUrlListener{
		void getUrl(String value);
	}
	private Button cancelShareBtn;
	
	/**
	 * Needs validateButtonStatus to have filled indicatorItems and dateKey. Indicator keys are
	 * joined into "th" and dateKey into "tr", comma-separated with no trailing comma, so keys a
	 * and b give "a,b" and an empty list gives "".
	 */
	private void getUrl(final GetUrlListener listener) {
		String th = "";
    	for(int i = 0; i < indicatorItems.size(); i++){
    		if(i != indicatorItems.size() - 1)
    		th += indicatorItems.get(i).key + ",";
    		else
    			th += indicatorItems.get(i).key;
    	}
    	String tr = "";
    	for(int i = 0; i < dateKey.length; i++){
    		if(i != dateKey.length - 1)
    			tr += dateKey[i] + ",";
    		else
    			tr += dateKey[i];
    	}
		BGTask bg = new BGTask(false,null, "v2/user/share/indicator/url", this){
        	@Override
        	public void onSuccess(APIFunction api,Object resObj) {
        		super.onSuccess(api,resObj);
        		// If the response has no "url" key the exception is printed, value stays null, and
        		// the listener is still called with null.
        		JSONObject obj = (JSONObject) resObj;
        		String value = null;
				try {
					value = obj.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				listener.getUrl(value);
        	}

        };
        bg.setParam("th", th);
        bg.setParam("tr", tr);
        bg.execute();
		
	}
	
	
	/**
	 * flag 0 posts to a chat session and any other flag posts to the timeline. The page URL, a
	 * fixed title, a description with a day count and the app logo as thumbnail go into a single
	 * request.
	 */
	private void wechatShare(int flag, String value) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = value;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "一键分享易诊肝病随访表格";
		// The day count is the gap between the last and first selected dates as computed by
		// getDaySub, and 0 is raised to 1 so that a single date reads as one day.
		int day = (int) getDaySub(selectedDate.get(selectedDate.size()-1),selectedDate.get(0));
		if (day == 0)
			day = 1;
		msg.description = "这是一份长达" + day
				+ "天的病情汇总，麻烦您帮忙分析一下?";
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.app_logo);
		msg.setThumbImage(bmp);
		// The share origin is stored before the request is sent.
		AppSetting.saveWechatSource(LTRShareActivity.this, "share");
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id for the request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline ;
		wxApi.sendReq(req);	
	}

	

	/**
	 * Both strings are parsed as yyyy-MM-dd and the millisecond difference (end minus begin) is
	 * divided by 86,400,000, truncating toward zero. An end date two days after the begin date
	 * gives 2, and a parse failure returns 0.
	 */
	public long getDaySub(String beginDateStr, String endDateStr) {
		long day = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date beginDate = null;
		Date endDate = null;
		try {
			beginDate = format.parse(beginDateStr);
			endDate = format.parse(endDateStr);
			day = (endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}
}
