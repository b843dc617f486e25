/*
 * Shows lab indicator results as a grid with one row per report date and one column per indicator.
 * loadData fetches everything from "v2/indicator/listall" and parses it into static fields on
 * TableUtil: column items, row dates, per-cell text and a healthy flag. The left and right list
 * adapters are built only after those fields are filled. Touch listeners keep the left and right
 * lists scrolling together vertically, and the two paired horizontal scroll views keep header and
 * body aligned. The share sheet and bottom bar send comma-joined column keys and row dates to get
 * a share URL, which goes to WeChat, the clipboard or the calling activity.
 */
package com.galrevo.yizhen.myltr;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.IndexDetails;
import com.galrevo.yizhen.client.entity.IndicatorDetailsItem;
import com.galrevo.yizhen.client.entity.IndicatorItem;
import com.galrevo.yizhen.client.entity.LTRSuccessItem;
import com.galrevo.yizhen.client.entity.MedHis;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.NoScrollListView;
import com.galrevo.yizhen.util.SyncHorizontalScrollView;
import com.galrevo.yizhen.util.TableUtil;
import com.galrevo.yizhen.util.UtilTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LTR大表
 */
@SuppressWarnings("deprecation")
public class YizhenMedBigTableActivity extends myBaseActivity implements
        OnClickListener {

	
	/**
	 * Paired with each other in initViews so that horizontal scrolling of the header row and the
	 * body move together.
	 */
	private SyncHorizontalScrollView horSv_title, horSv_content;

	private LinearLayout ll_top, ll_left, ll_right,ll_bottom,ll_Nodata;
	private LinearLayout ll_form_translate;
	private LinearLayout ll_top_big;
	private NoScrollListView lv_left, lv_right;

	private ImageView iv_back,iv_Nodata;
	private TextView tv_Nodata,tv_know;
	private RelativeLayout rl_back, tablelayout,rl_sort,rl_share;

	String[] medNames;

	private String token;

	private String uid;

	
	/**
	 * Static, so it is shared by every instance. onCreate sets it to true and onResume clears it,
	 * which lets onResume tell that it directly follows onCreate.
	 */
	public static Boolean isCreateLoad;
	private IWXAPI wxApi;
	private TextView tv_topic;
	private boolean isTopic;
	/**
	 * When true, onResume clears it and recreates the activity, which reloads the whole table.
	 */
	public static Boolean isSortUpdate = false;
	public static Boolean isLTRDateUpdate = false;
	LinearLayout cancelBtn;
	LinearLayout cancelBtn2;
	LinearLayout backBtn;
	LinearLayout detailBtn;
	Button cancelShareBtn;
	Button medrecordBtn2;
	TextView popIndexTitle;
	TextView popDetail;
	TextView popTitle;
	TextView popRange;
	TextView popValue;
	TextView popHosp;
	TextView popType;
	TextView popTitle2;
	LinearLayout llPopupMeddetail;
	LinearLayout llPopupIndexdetail;
	LinearLayout llPopupMedcadence;
	LinearLayout llPopupShare;
	LinearLayout llPopupShareItem;
	LinearLayout llShareContainer;
	TextView tvShare;

	PopupWindow popMeddetail = null;
	PopupWindow popMedcadence = null;
	PopupWindow popIndexdetail = null;

	PopupWindow popShare = null;
	private PopupWindow popupWindow;
    private LinearLayout ll_popup;

	View popViewMeddetail;
	View popViewMedcadence;
	View popViewIndexdetail;
	View popViewShare;

	/**
	 * Both views live inside popViewMeddetail and are looked up in InitPopView.
	 */
	View popView_visible; // 医嘱信息布局
	View popView_hidden; // 医嘱详情布局

	MyLeftAdapter adapter;
	MyRightAdapter myRightAdapter;
	

	ListView listview;
	MyRightAdapter.MenuListAdapter listadapter;
	
	Handler handler;
	/**
	 * Read from the launching intent. When non-null, loadData sends it as userJId. When empty, the
	 * bottom bar and the record buttons in the popups are shown.
	 */
	public String jid = null;
	
	int offset = 0;
	/**
	 * True while a horizontal drag on the body is in progress; the vertical listeners stop
	 * mirroring events to each other while it is set.
	 */
	Boolean isHorMove = false;
	Boolean isDetailPop = false;
	/**
	 * Last share URL returned by the server; each successful share request overwrites it.
	 */
	private String url;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Must be read before initViews, which uses isTopic to choose between the topic label and
        // the sort/share buttons.
        isTopic = getIntent().getBooleanExtra("isTopic", false);
		token = AppSetting.getToken(this);// 获取token
		uid = AppSetting.getUid(this);// 获取uid
		Log.e("uid", uid);

		// The WeChat API is created and registered here because share2weixin later asks it whether
		// the client is installed and sends requests through it.
		wxApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		ActionBar actionBar = getActionBar(); // 针对Android3.0及以上
		// The layout supplies its own title bar, so the platform action bar is hidden.
		actionBar.hide();
		// Read before InitPopView, which uses jid to decide whether the record buttons in the
		// popups are visible.
		jid = getIntent().getStringExtra("jid");
		
		// The layout must be set before initViews, because every findViewById there looks inside
		// it.
		setContentView(R.layout.layout_tab_view);
		initViews();

			loadData();
		// Set after loadData has been started, so the onResume that follows creation does not
		// recreate the activity a second time.
		isCreateLoad= true;
		InitPopView();
	}

    /**
     * 初始化布局
     */
    private void initViews() {
        // Reuses a shared title bar: the editor and remind icons are hidden and the plate icon
        // becomes a back button.
        findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);
        iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
        iv_back.setImageResource(R.drawable.back3);
        ((TextView) findViewById(R.id.current_activity_text)).setText("识别结果");
        iv_back.setOnClickListener(this);
        ll_top_big = (LinearLayout) findViewById(R.id.ll_top);
        rl_back = (RelativeLayout) findViewById(R.id.btn_back);
        rl_back.setOnClickListener(this);
        horSv_title = (SyncHorizontalScrollView) findViewById(R.id.title_horsv);
        ll_top = (LinearLayout) findViewById(R.id.right_title_container);
        ll_left = (LinearLayout) findViewById(R.id.left_container);

        lv_left = (NoScrollListView) findViewById(R.id.left_container_listview);
        horSv_content = (SyncHorizontalScrollView) findViewById(R.id.content_horsv);
        ll_right = (LinearLayout) findViewById(R.id.right_container);
        lv_right = (NoScrollListView) findViewById(R.id.right_container_listview);

        // The link is set in both directions, so a scroll started on either view is mirrored on
        // the other.
        horSv_title.setScrollView(horSv_content);
        horSv_content.setScrollView(horSv_title);

        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_bottom.setOnClickListener(this);
        tv_topic = (TextView) findViewById(R.id.tv_topic);
        rl_sort = (RelativeLayout) findViewById(R.id.rl_sort);

        rl_sort.setOnClickListener(this);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);
        // Topic mode shows the topic label and hides sorting and sharing. Otherwise both buttons
        // are shown and the label keeps its layout visibility.
        if (isTopic) {
            tv_topic.setVisibility(View.VISIBLE);
            rl_sort.setVisibility(View.GONE);
            rl_share.setVisibility(View.GONE);
        } else {
            rl_sort.setVisibility(View.VISIBLE);
            rl_share.setVisibility(View.VISIBLE);
        }
        ll_Nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        iv_Nodata = (ImageView) findViewById(R.id.iv_nodata);
        tv_Nodata = (TextView) findViewById(R.id.tv_nodata);
        ll_form_translate = (LinearLayout) findViewById(R.id.ll_form_translate);
        tv_know =(TextView) findViewById(R.id.tv_know);
        tv_know.setOnClickListener(this);
        // 设置滑动联动
        setCascading();

    }

	// 上下左右联动
	private void setCascading() {
		// The list that first receives a gesture becomes touchSource and forwards every event to
		// the other list. The forwarded copy reaches the other listener with v not equal to
		// touchSource, so it is not bounced back. Returning false lets the list still handle the
		// event itself. ACTION_UP ends the gesture and clears touchSource.
		lv_left.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isHorMove) {
					if (touchSource == null) {
						touchSource = v;
					}
					if (v == touchSource) {
						lv_right.dispatchTouchEvent(event);
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// 当释放后，代表完成一次事件传递，重置所有传递源
							clickSource = v;
							touchSource = null;
						}
					}
				}
				return false;
			}
		});
		// Mirror of the left listener. Right-list gestures are copied to the left list under the
		// same touchSource rule.
		lv_right.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isHorMove) {
					if (touchSource == null) {
						touchSource = v;
					}
					if (v == touchSource) {
						lv_left.dispatchTouchEvent(event);
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// 当释放后，代表完成一次事件传递，重置所有传递源
							clickSource = v;
							touchSource = null;
						}
					}
				}
				return false;
			}
		});
		// A touch on the body claims touchSource and sets isHorMove until ACTION_UP. Both list
		// listeners therefore stop forwarding during a horizontal drag, and returning false leaves
		// the scroll itself to the view.
		horSv_content.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isHorMove = true;
				if (touchSource == null) {
					touchSource = v;
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 当释放后，代表完成一次事件传递，重置所有传递源
					isHorMove = false;
					clickSource = v;
					touchSource = null;
				}
				return false;
			}
		});
	}

	/**
	 * Holds the view that started the current gesture and is null between gestures. clickSource
	 * records the view whose gesture ended last.
	 */
	View touchSource;
	View clickSource;

	/**
	 * 加载数据
	 */
	public void loadData() {
		// On success the callback rebuilds every TableUtil structure and the header row, attaches
		// both adapters, and then reports unviewed results back to the server.
		BGTask t = new BGTask(false, null,
				"v2/indicator/listall", this, null) {
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				ll_top_big.setVisibility(View.VISIBLE);
				JSONObject obj = (JSONObject) resObj;
				// The previous lists are emptied before the fields are pointed at freshly parsed
				// ones.
				if(TableUtil.indicatorItems != null)
					TableUtil.indicatorItems.clear();
				// Columns come out in the order of customizedIdsOrder, each item carrying its key
				// from that array.
				TableUtil.indicatorItems = parseIndicator(obj.optJSONObject("allCodeDetails"), obj.optJSONArray("customizedIdsOrder"));
				
				// codeNames is kept parallel to indicatorItems, so index j names column j.
				TableUtil.codeNames = new String[TableUtil.indicatorItems.size()];
				for(int i = 0;i < TableUtil.indicatorItems.size();i++){
					TableUtil.codeNames[i] = TableUtil.indicatorItems.get(i).showname;
				}
				
				if(TableUtil.indicatorDetailsItems != null)
					TableUtil.indicatorDetailsItems.clear();
				// Rows follow keysOrder, and each row's date is its key in the indicator object.
				TableUtil.indicatorDetailsItems = parseIndicatorDetails(obj.optJSONObject("indicator"), obj.optJSONArray("keysOrder"));
				TableUtil.colorMap = parseMedNames(obj.optJSONArray("medcine"));
				// Array.newInstance with dimensions {rows, columns} builds the same array as new
				// String[rows][columns]; isHealthy and dateKey are sized to match.
				int[] size = {TableUtil.indicatorDetailsItems.size(),TableUtil.indicatorItems.size()};
				TableUtil.bigTable = (String[][]) Array.newInstance(String.class, size);
				TableUtil.isHealthy = new int[TableUtil.indicatorDetailsItems.size()][TableUtil.indicatorItems.size()];
				TableUtil.dateKey = new String[TableUtil.indicatorDetailsItems.size()];
				for(int i = 0;i < TableUtil.indicatorDetailsItems.size();i++){
					TableUtil.dateKey[i] = TableUtil.indicatorDetailsItems.get(i).date;
					for(int j = 0;j < TableUtil.indicatorItems.size();j++){
						// Each cell starts as "-" with healthy flag 1, and a cell keeps these when
						// its date has no reading for that column's key.
						TableUtil.bigTable[i][j] = "-";
						TableUtil.isHealthy[i][j] = 1;
						// The row's map is keyed by indicator id, so the column key picks that
						// indicator's reading for this date.
						IndexDetails temp = TableUtil.indicatorDetailsItems.get(i).map.get(TableUtil.indicatorItems.get(j).key);
						if(temp != null){
							// Type 0 is numeric. When calmethod is 1 the value is shown in
							// scientific notation followed by "U" and the unit. Otherwise the
							// double and the unit are joined directly, for example 5.6 with unit
							// "mmol/L" gives "5.6mmol/L".
							if(temp.type == 0){
								if(temp.calmethod == 1){
				            		DecimalFormat df=new DecimalFormat("#.##E0");  
				            		TableUtil.bigTable[i][j] = df.format(temp.value)+"U"+temp.unit;
				            	}else{
				            		TableUtil.bigTable[i][j] = temp.value+temp.unit;
				            	}
								// The bounds are inclusive. With limits 3.5 to 5.5, a value of 5.5
								// stays 1 while 6.1 sets the flag to 0.
								if((temp.value < temp.lowerlimit) || (temp.value > temp.upperlimit))
									TableUtil.isHealthy[i][j] = 0;
							}else{
								// Other types are qualitative: a value of 0 shows negative,
								// anything else shows positive, and a value of 1 marks the cell
								// abnormal.
								TableUtil.bigTable[i][j] = (temp.value == 0?"阴(-)":"阳(+)");
								if(temp.value == 1) TableUtil.isHealthy[i][j] = 0;
							}
					    }
					}
				}
				
				Resources r = YizhenMedBigTableActivity.this.getResources();
				
				// With data, the bottom bar appears only when no jid was passed. With no rows, the
				// empty-state view, the bottom bar and the ll_form_translate view are shown
				// instead.
				if (TableUtil.indicatorDetailsItems.size() > 0){
					//如果jid为空，则显示底部分享按钮
					ll_bottom.setVisibility(TextUtils.isEmpty(jid)?View.VISIBLE: View.GONE);
				} else {
					ll_Nodata.setVisibility(View.VISIBLE);
					iv_Nodata.setBackgroundResource(R.drawable.no_form);
					tv_Nodata.setText("尚无任何数据");
                    ll_bottom.setVisibility(View.VISIBLE);
                    rl_sort.setVisibility(isTopic ? View.GONE : View.VISIBLE);
                    rl_share.setVisibility(isTopic ? View.GONE : View.VISIBLE);
                    ll_form_translate.setVisibility(View.VISIBLE);
				}
	            // First header cell, at least 50dp wide. Its "B超" label is set only when there are
	            // rows.
	            TextView textview = new TextView(YizhenMedBigTableActivity.this);
	    		textview.setTextSize(14);
	    		textview.setTextColor(Color.BLACK);
	    		textview.setGravity(Gravity.RIGHT);
	    		textview.setTextColor(getResources().getColor(R.color.black));
	    		textview.setMinWidth((int) TypedValue.applyDimension(
	            		TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics()));
	    		textview.setPadding(5, 20, 5, 20);
	    		if (TableUtil.indicatorDetailsItems.size() > 0){
	    			textview.setText("B超");
	    		}
				textview.setTextColor(Color.BLACK);
				ll_top.addView(textview);
	            if(TableUtil.indicatorDetailsItems.size() > 0){
					// bigTable[0].length is the column count. The rows check above guards this,
					// because bigTable has no row 0 when the list is empty.
					for(int i = 0;i < TableUtil.bigTable[0].length;i++){
						TextView tv = new TextView(YizhenMedBigTableActivity.this);
						tv.setGravity(Gravity.RIGHT);
						// Every column header has a fixed 130dp width and is cut to one line with
						// an ellipsis at the end.
						tv.setWidth((int) TypedValue.applyDimension(
			            		TypedValue.COMPLEX_UNIT_DIP, 130, r.getDisplayMetrics()));
						tv.setPadding(5, 20, 5, 20);
						tv.setSingleLine(true);
						tv.setEllipsize(TextUtils.TruncateAt.END);
						tv.setLines(1);
						tv.setText(TableUtil.indicatorItems.get(i).showname);
						tv.setTextColor(Color.BLACK);
						tv.setTextSize(14);
						ll_top.addView(tv);
			        }
	            }
	            // Adapters are created only here, after TableUtil is fully populated. Each list's
	            // height is then set from its children.
	            adapter = new MyLeftAdapter(YizhenMedBigTableActivity.this);
	            lv_left.setAdapter(adapter);
	            UtilTools.setListViewHeightBasedOnChildren(lv_left);
	            
	            myRightAdapter = new MyRightAdapter(YizhenMedBigTableActivity.this);
	            lv_right.setAdapter(myRightAdapter);
	            UtilTools.setListViewHeightBasedOnChildren(lv_right);
	            
	            adapter.notifyDataSetChanged();
	            myRightAdapter.notifyDataSetChanged();
	            
	            // Collects the ids of every LTR entry on rows whose isViewedByMe is the string
	            // "false". For ids 7 and 9 the loop builds "7,9,", and the trailing comma is cut
	            // to give "7,9".
	            String temp = "";
	            for(int i = 0;i<TableUtil.indicatorDetailsItems.size();i++){
	            	if("false".equals(TableUtil.indicatorDetailsItems.get(i).isViewedByMe) && TableUtil.indicatorDetailsItems.get(i).ltr != null){
		            	for(int j = 0;j<TableUtil.indicatorDetailsItems.get(i).ltr.length;j++){
		            		temp = temp + TableUtil.indicatorDetailsItems.get(i).ltr[j].id + ",";
		            	}
	            	}
	            }
	            // The viewed-status request is sent only when at least one id was collected; its
	            // response is passed to the base handler and nothing else.
	            if(!temp.equals("")){
	            	temp = temp.substring(0, temp.length() - 1);
					BGTask decTask = new BGTask(true,
							null, "v2/indicator/viewedStatus", null) {
						public void onSuccess(APIFunction api, Object resObj) {
							super.onSuccess(api, resObj);
						}
					};
					decTask.setParam("isDoctor", "false");
					decTask.setParam("ltrIds", temp);
					decTask.execute();
	            }
			}		
		};
		// Without a jid the request carries no userJId parameter.
		if(jid != null){
			t.setParam("userJId", jid);
		}
		t.execute();
	}
	
	/**
	 * 分析颜色string数组
	 *
	 * @param arrs
	 * @return
	 */
	private Map<String,String> parseMedNames(JSONArray arrs) {
		// Maps each medicine name to a color by its index modulo 10. Index 10 wraps back to
		// colorList[0]. A repeated name keeps the color of its last position, and unreadable
		// entries are skipped after logging.
		Map<String,String> colorMap = new HashMap<String,String>();
		for (int i = 0; i < arrs.length(); i++) {
			try {
				colorMap.put(arrs.getString(i),colorList[i% 10]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return colorMap;
	}
	
    /**
     * Ten hex colors that parseMedNames cycles through in order.
     */
    String[] colorList = { "#ffd249","#ff946e","#ff717b","#ed94c0","#ac8ae9","#77cdd5","#41bc9d","#a2ff81","#4dff82","#bdba2d"};      

	/**
	 * 分析常规指标数组
	 *
	 * @param arrs
	 * @return
	 */
	private List<IndicatorItem> parseIndicator(JSONObject objects,
			JSONArray arrs) {
		// Returns an empty list when either argument is null. Items follow the order of arrs, and
		// each is filled from the entry under its key in objects. The key is stored on the item
		// because loadData uses it to find a cell's reading.
		List<IndicatorItem> items = new ArrayList<IndicatorItem>();
		if (objects == null || arrs == null)
			return items;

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
			IndicatorItem l = new IndicatorItem();
			l = (IndicatorItem) MyJSONParser.populateObjectFromJSON(
					IndicatorItem.class, jo);
			l.key = key;
			items.add(l);
		}
		return items;
	}
	
	/**
	 * 分析常规指标数组
	 *
	 * @param arrs
	 * @return
	 */
	private List<IndicatorDetailsItem> parseIndicatorDetails(JSONObject objects,
			JSONArray arrs) {
		// Builds one row per key in arrs, in that order, with the key kept as the row date.
		// Returns an empty list when either argument is null.
		List<IndicatorDetailsItem> items = new ArrayList<IndicatorDetailsItem>();
		if (objects == null || arrs == null)
			return items;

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
			IndicatorDetailsItem l = new IndicatorDetailsItem();
			l.date = key;
			JSONObject jvalues = jo.optJSONObject("values");
			// Every indicator id in "values" becomes one map entry keyed by that id.
			Iterator<String> keyIter= jvalues.keys();
			l.map = new HashMap<String, IndexDetails>();
			while(keyIter.hasNext()){
				IndexDetails l2 = new IndexDetails();
				String k = keyIter.next();
				JSONObject value = jvalues.optJSONObject(k);
				l2.id = k;
				// Fields are read in sequence, so a missing field stops the rest from being read.
				// The entry is still stored, with the later fields left at their defaults.
				try {
					l2.unit = value.getString("unit");
					l2.value = value.getDouble("value");
					l2.type = value.getInt("type");
					l2.upperlimit = value.getDouble("upperlimit");
					l2.lowerlimit = value.getDouble("lowerlimit");
					l2.categoryName = value.getString("categoryName");
					l2.calmethod = value.getInt("calmethod");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				l.map.put(k,l2);
			}
			JSONArray jmedhis = jo.optJSONArray("medhis");
			if (jmedhis != null) {
				// The array is sized to the JSON length before being filled, and any fill error is
				// only logged.
				l.medhis = new MedHis[jmedhis.length()];
				try {
					MyJSONParser.insertArrayFromJSONNormal(l.medhis, jmedhis);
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
			if (jltrList != null) {
				// LTR entries are filled the same way. loadData later reads their ids to report
				// which results were viewed.
				l.ltr = new LTRSuccessItem[jltrList.length()];
				try {
					MyJSONParser.insertArrayFromJSON(l.ltr, jltrList);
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
			// If hospitalName is missing, isViewedByMe is not read either. It then keeps its
			// default, so loadData's "false" check does not match and that row's results are not
			// reported as viewed.
			try {
				l.hospitalName = jo.getString("hospitalName");
				l.isViewedByMe = jo.getString("isViewedByMe");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			items.add(l);
		}
		return items;
	}

	/**
	 * Builds the index-detail, medicine-detail and medicine-history popups plus the share sheet.
	 * All three popups are full width, wrap their height, take focus and close on outside touches,
	 * with a background drawable set alongside the outside-touch setting. Their close buttons
	 * dismiss the window and clear the animation on its inner layout.
	 */
	@SuppressLint("InflateParams")
	public void InitPopView() {
		// 明细界面PopWindow　
		popIndexdetail = new PopupWindow(this);// 医嘱PopupWindow
		popViewIndexdetail = LayoutInflater.from(this).inflate(
				R.layout.activity_bigtable_popupwindows_indexdetail, null);
		llPopupIndexdetail = (LinearLayout) popViewIndexdetail.findViewById(R.id.ll_popup);

		popIndexTitle = (TextView) popViewIndexdetail
				.findViewById(R.id.text_title);
		popDetail = (TextView) popViewIndexdetail
				.findViewById(R.id.text_detail);
		backBtn = (LinearLayout) popViewIndexdetail
				.findViewById(R.id.item_popupwindows_back);

		backBtn.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				popIndexdetail.dismiss();
				llPopupIndexdetail.clearAnimation();
			}
		});

		// 设置弹出窗体的宽高
		popIndexdetail.setWidth(LayoutParams.MATCH_PARENT);
		popIndexdetail.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的背景
		popIndexdetail.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击
		popIndexdetail.setFocusable(true);
		// 点击其他地方消失
		popIndexdetail.setOutsideTouchable(true);

		popIndexdetail.setContentView(popViewIndexdetail);


        // 详细界面PopWindow　
		popMeddetail = new PopupWindow(this);// 医嘱PopupWindow
		popViewMeddetail = LayoutInflater.from(this).inflate(
				R.layout.activity_bigtable_popupwindows_meddetail, null);
		llPopupMeddetail = (LinearLayout) this.popViewMeddetail.findViewById(R.id.ll_popup);

		popView_visible = popViewMeddetail.findViewById(R.id.visible_popup); // 医嘱信息布局
		this.popView_hidden = popViewMeddetail.findViewById(R.id.hidden_detail); // 医嘱详情布局
		// The record row in the detail popup is shown only when no jid was passed.
		this.popViewMeddetail.findViewById(R.id.visible_9).setVisibility(TextUtils.isEmpty(jid)?View.VISIBLE: View.GONE);
		popTitle = (TextView) popViewMeddetail.findViewById(R.id.text_title);
		popRange = (TextView) popViewMeddetail.findViewById(R.id.text_range);
		popValue = (TextView) popViewMeddetail.findViewById(R.id.text_value);
		popType = (TextView) popViewMeddetail.findViewById(R.id.text_type);
		popHosp = (TextView) popViewMeddetail.findViewById(R.id.text_hosp);
		
		cancelBtn = (LinearLayout) popViewMeddetail.findViewById(R.id.item_popupwindows_close);

		cancelBtn.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				popMeddetail.dismiss();
				llPopupMeddetail.clearAnimation();
			}
		});
		
		detailBtn = (LinearLayout) popViewMeddetail
				.findViewById(R.id.item_popupwindows_detail);

		detailBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail button opens the index-detail popup at the bottom, on top of the
				// medicine-detail popup.
				popIndexdetail.showAtLocation(LayoutInflater.from(YizhenMedBigTableActivity.this)
						.inflate(R.layout.layout_tab_view, null), Gravity.BOTTOM, 0, 0);
			}
		});

		// 设置弹出窗体的宽高
		popMeddetail.setWidth(LayoutParams.MATCH_PARENT);
		popMeddetail.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的背景
		popMeddetail.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击
		popMeddetail.setFocusable(true);
		// 点击其他地方消失
		popMeddetail.setOutsideTouchable(true);

		popMeddetail.setContentView(popViewMeddetail);

		// 用药历史界面

		popMedcadence = new PopupWindow(this);// 用药PopupWindow
		// 加载用药历史弹出窗体的布局
		popViewMedcadence = LayoutInflater.from(this).inflate(
				R.layout.activity_bigtable_popupwindows_medcadence, null);
		llPopupMedcadence = (LinearLayout) popViewMedcadence.findViewById(R.id.ll_popup2);
		// 设置弹出窗体的宽高
		popMedcadence.setWidth(LayoutParams.MATCH_PARENT);
		popMedcadence.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的背景
		popMedcadence.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击
		popMedcadence.setFocusable(true);
		// 点击其他地方消失
		popMedcadence.setOutsideTouchable(true);
		popMedcadence.setContentView(popViewMedcadence);
		// The history popup's record button shows only without a jid; pressing it opens the
		// records activity.
		popViewMedcadence.findViewById(R.id.medrecord_text).setVisibility(TextUtils.isEmpty(jid)?View.VISIBLE: View.GONE);
		popTitle2 = (TextView) popViewMedcadence.findViewById(R.id.text_title2);
		
		cancelBtn2 = (LinearLayout) popViewMedcadence.findViewById(R.id.item_popupwindows_close2);

		cancelBtn2.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				popMedcadence.dismiss();
				llPopupMedcadence.clearAnimation();
			}
		});

		medrecordBtn2 = (Button) popViewMedcadence
				.findViewById(R.id.medrecord_text);

		medrecordBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(YizhenMedBigTableActivity.this,
						YizhenMedRecordsActivity.class);
				if (it != null)
					startActivity(it);
			}
		});

		listview = (ListView) popViewMedcadence.findViewById(R.id.pop_listview);

        // 加载popupWindow的布局样式
        View view = View.inflate(this, R.layout.item_popupwindows_share, null);
        // The sheet's collect row triggers link copying through getUrlFromWeb, and the copy_link
        // row itself is hidden. A tap on the parent background or the cancel button dismisses the
        // sheet.
        popupWindow = UtilTools.showDialog(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        RelativeLayout wechat = (RelativeLayout) view.findViewById(R.id.wechat);
        RelativeLayout circle_of_friends = (RelativeLayout) view.findViewById(R.id.circle_of_friends);
        RelativeLayout collect = (RelativeLayout) view.findViewById(R.id.collect);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        iv.setImageResource(R.drawable.copy_link);
        tv.setText("复制链接");
        RelativeLayout copy_link = (RelativeLayout) view.findViewById(R.id.copy_link);
        copy_link.setVisibility(View.INVISIBLE);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // 设置按钮的点击事件
        parent.setOnClickListener(this);
        wechat.setOnClickListener(this);
        circle_of_friends.setOnClickListener(this);
        collect.setOnClickListener(this);
        bt3.setOnClickListener(this);
    }

    /**
     * A single handler serves the title bar, the bottom bar and the share sheet, switching on view
     * id.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                    finish();
                    break;
            case R.id.iv_fragtopic_plate:
                    finish();
                    break;
            case R.id.parent:
                    popupWindow.dismiss();
                    ll_popup.clearAnimation();
                    break;
            case R.id.tv_know:
                finish();
                break;
            case R.id.item_popupwindows_cancel:
                    popupWindow.dismiss();
                    ll_popup.clearAnimation();
                    break;
            case R.id.ll_bottom:
                    // The bottom bar acts only in topic mode. It asks for a share URL, sets result
                    // code 1001 with the URL as an extra, finishes, and saves the URL.
                    if (isTopic) {
                        String thValue = "";
                        List<IndicatorItem> tableList = TableUtil.indicatorItems;
                        String[] dateKey = TableUtil.dateKey;
                        for (int i = 0; i < tableList.size(); i++) {
                            if (i != tableList.size() - 1) {
                                thValue = thValue + tableList.get(i).key + ",";
                            } else {
                                thValue = thValue + tableList.get(i).key;
                            }
                        }
                        String trValue = "";
                        for (int i = 0; i < dateKey.length; i++) {
                            if (i != dateKey.length - 1) {
                                trValue = trValue + dateKey[i] + ",";
                            } else {
                                trValue = trValue + dateKey[i];
                            }
                        }
                        BGTask t = new BGTask(false, null,
                            "v2/user/share/indicator/url", this) {
                            public void onSuccess(APIFunction api, Object resObj) {
                                super.onSuccess(api, resObj);
                                JSONObject obj = (JSONObject) resObj;
                                try {
                                    url = obj.getString("url");
                                    Intent intent2 = new Intent();
                                    setResult(1001, intent2);
                                    if (!TextUtils.isEmpty(url)) {
                                        intent2.putExtra("url", url);
                                    }
                                    finish();
                                    AppSetting.saveBigTableUrl(YizhenMedBigTableActivity.this, url);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        t.setParam("th", thValue);
                        t.setParam("tr", trValue);
                        t.execute();
                    }
                    break;
            case R.id.wechat:
                    // Chat sharing requires at least one row, because shareParse with flag true
                    // reads the last row's date. Timeline sharing passes false and skips that
                    // read.
                    if (TableUtil.indicatorDetailsItems.size() > 0) {
                        String date =TableUtil.indicatorDetailsItems.get(TableUtil.indicatorDetailsItems.size()-1).date;
                        share2weixin(true);
                    }
                    break;
            case R.id.circle_of_friends:
                    share2weixin(false);
                    break;
            case R.id.collect:
                getUrlFromWeb();
                break;
            case R.id.rl_sort:
                    // Request code 212. onActivityResult does nothing with it, so a sort change
                    // takes effect only through isSortUpdate in onResume.
                    Intent intent = new Intent(this, SortListActivity.class);
                    startActivityForResult(intent, 212);
                    break;
            case R.id.rl_share:
                    // The sheet's inner layout slides in, and the window is shown at the bottom of
                    // the decor view.
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    break;
        }
    }

    /**
     * If the WeChat client is missing, only a toast is shown. Otherwise th joins the column keys
     * and tr joins the row dates: keys A and B with dates d1 and d2 give th "A,B" and tr "d1,d2",
     * and empty lists give "". The returned URL is then shared and saved.
     */
    private void share2weixin(final boolean flag) {
        boolean isWXInstalled = wxApi.isWXAppInstalled();
        if (isWXInstalled) {
            String thValue = "";
            List<IndicatorItem> tableList = TableUtil.indicatorItems;
            String[] dateKey = TableUtil.dateKey;
            for (int i = 0; i < tableList.size(); i++) {
                if (i != tableList.size()-1){
                    thValue = thValue + tableList.get(i).key+",";
                } else {
                    thValue = thValue + tableList.get(i).key;
                }
            }
            String trValue = "";
            for (int i = 0; i < dateKey.length; i++) {
                if (i != dateKey.length-1) {
                    trValue = trValue + dateKey[i] + ",";
                } else {
                    trValue = trValue + dateKey[i];
                }
            }
            BGTask t = new BGTask(false, null,
                    "v2/user/share/indicator/url", this) {
                public void onSuccess(APIFunction api, Object resObj) {
                    super.onSuccess(api, resObj);
                    JSONObject obj = (JSONObject) resObj;
                    try {
                        url = obj.getString("url");
                        shareParse(url, flag);
                        AppSetting.saveBigTableUrl(YizhenMedBigTableActivity.this,
                                                   url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            t.setParam("th", thValue);
            t.setParam("tr", trValue);
            t.execute();
        } else {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * flag true sends to a chat session with a description built from the day count that
     * CommonUtil.TimeBetween returns for the last row's date; a result of 30 reads
     * "这是一份长达30天的病情汇总，麻烦您帮忙分析一下？". flag false posts to the timeline with a fixed description.
     * Using the current time in milliseconds as the transaction gives each request its own id.
     */
    private void shareParse(String data, boolean flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = data;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "分享易诊电子病历";
        if (flag) {
            String date =TableUtil.indicatorDetailsItems.get(TableUtil.indicatorDetailsItems.size()-1).date;
            int TimeBetween = CommonUtil.TimeBetween(date);
            msg.description = "这是一份长达" + TimeBetween + "天的病情汇总，麻烦您帮忙分析一下？";
        } else {
            msg.description = "分享易诊电子病历";
        }
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.app_logo2);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag ? SendMessageToWX.Req.WXSceneSession
                            : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Sends the same th and tr request as share2weixin, then copies the returned URL to the
     * clipboard and saves it.
     */
    private void getUrlFromWeb() {
        String thValue = "";
        List<IndicatorItem> tableList = TableUtil.indicatorItems;
        String[] dateKey = TableUtil.dateKey;
        for(int i = 0;i < tableList.size();i++){
            if(i != tableList.size()-1){
                thValue = thValue + tableList.get(i).key +",";
            }else {
                thValue = thValue + tableList.get(i).key;
            }
        }
        String trValue = "";
        for(int i = 0;i < dateKey.length;i++){
            if(i != dateKey.length-1){
                trValue = trValue + dateKey[i] +",";
            }else {
                trValue = trValue + dateKey[i];
            }
        }
        BGTask t = new BGTask(false, null,
                "v2/user/share/indicator/url", this) {
            public void onSuccess(APIFunction api, Object resObj) {
                super.onSuccess(api, resObj);
                JSONObject obj = (JSONObject) resObj;
                try {
                    url = obj.getString("url");
                    parseUrl(url);
                    AppSetting.saveBigTableUrl(YizhenMedBigTableActivity.this,
                                               url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        t.setParam("th", thValue);
        t.setParam("tr", trValue);
        t.execute();
    }

    private void parseUrl(String arg0) {
            // arg0 is the share url itself (BGTask has already checked res).
            ClipboardManager cmb = (ClipboardManager) getSystemService(
                    Context.CLIPBOARD_SERVICE);
            // The URL is trimmed of surrounding whitespace before it is placed on the clipboard.
            cmb.setText(arg0.trim());
            Toast.makeText(YizhenMedBigTableActivity.this, "复制链接成功", Toast.LENGTH_SHORT).show();
    }

    /**
	 * 保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves nothing beyond the base state; the table is rebuilt from the server on every
		// creation.
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No request code is handled here, including the 212 sort request.
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A pending sort change is consumed once and the activity is recreated, which reloads the
		// table.
		if (isSortUpdate) {
			isSortUpdate = false;
			this.recreate();
		}
		// The stored flag is reset to "false" before any reload. Recreation is skipped when this
		// resume directly follows onCreate, since that creation has just loaded fresh data.
		if(AppSetting.getTableUpdate(this).equals("true")){
			AppSetting.saveTableUpdate("false");
			if(!isCreateLoad){
				this.recreate();
			}
		}
		// Cleared on every resume, so only the first resume after creation skips the table-update
		// reload.
		isCreateLoad = false;
	}
}
