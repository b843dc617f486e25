/*
 * Shows one topic's detail screen: the opening post is a list header and the replies are a paged
 * list that loads more on pull-up. onCreate reads the topic id and credentials, then initData
 * fetches the first page. Every response flows through parse, which builds the header once via
 * parseHostInfo and appends replies to the shared replyList behind TopicDetailAdapter. The page
 * counter advances only when a response carries replies, and onStart refetches the last loaded
 * page when the screen comes back. A share popup sends the topic to WeChat, collects it or copies
 * its link. The comment button first checks a task status and may open a nickname and avatar
 * dialog, whose photo goes through camera or album, cropping and upload.
 */
package com.galrevo.yizhen.act.Topic;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.galrevo.yizhen.adapter.myAdapter.ImageAdapter;
import com.galrevo.yizhen.adapter.myAdapter.TopicDetailAdapter;
import com.galrevo.yizhen.model.TopicDetailBean;
import com.galrevo.yizhen.myprofile.SimpleBrowserActivity;
import com.galrevo.yizhen.tools.Bimp;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.tools.HttpFileAsycTask;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.CircleImageView;
import com.galrevo.yizhen.util.CropImageUtil;
import com.galrevo.yizhen.util.GsonTools;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.view.NoScrollGridView;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshBase;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;
import com.xfb.user.custom.view.pulltofresh.library.swipemenu.SwipeMenuListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the toolbar, the share popup and the profile dialog, and
 * onClick dispatches on view id.
 */
public class TopicDetailActivity extends myBaseActivity implements View.OnClickListener {
	private static final int MYRESULTCODE = 1001;
	private IWXAPI wxApi;
    private Dialog dialog;
    /**
     * Set true only when a cropped avatar comes back with request code 196; the save button will
     * not go on without it.
     */
    private boolean imageFlag;
    private RelativeLayout rl_dialog;
    private LinearLayout ll_dialog;
    private CircleImageView iv_photo;
    private EditText et_name;
    private LinearLayout ll_image;
    private Button btn_photo;
    private Button btn_album;
    private Button btn_cancel;
    /**
     * Path of the cropped avatar image returned by the crop screen; uploadImage sends this file.
     */
    private String path;
    /**
     * Target file for the camera shot, built in photo and handed to the cropper when the camera
     * returns.
     */
    private String picPath;
	private PullToRefreshSwipeListView lv;
	private Button btn_comment;
	private int topicId;
	/**
	 * Fallback topic id used when the launching intent carries no "id" extra.
	 */
	private int DEFAULTVALUE = 10000;
	/**
	 * Base detail URL with uid and token; paging appends "&page=N" to it.
	 */
	private String detailFirstUrl;
	private boolean isFollowed;
	private String token;
	private String uid;
	private ImageView mIvBack;
	private ImageView mIvShare;
	private boolean isFirstShowPage = true;
	private PopupWindow popupWindow;
	private LinearLayout ll_popup;
	private int flag_form = 0;
	private int flag_medic = 0;
	private boolean isMore = true;
	/**
	 * Next page number to request. It starts at 1, and parse increments it only when a response
	 * carries replies.
	 */
	private int page = 1;
	/**
	 * Header view holding the opening post, inflated in parseHostInfo and attached to the list
	 * once.
	 */
	private View view;
	/**
	 * Guards the header so it is built and added only on the first successful response.
	 */
	private boolean isFirstLoad = true;
	private Typeface tf;
	/**
	 * Backing list shared with TopicDetailAdapter; parse changes it in place and then notifies the
	 * adapter.
	 */
	private List<TopicDetailBean.TopicDataItem.ReplyData> replyList = new ArrayList<>();
	private TopicDetailAdapter detailAdapter;
	/**
	 * Opening post text, kept as the description of a WeChat session share.
	 */
	private String content;
	/**
	 * Set by onStart before it refetches the last loaded page, so parse first drops that page's
	 * old replies before appending the fresh ones.
	 */
	private boolean isRestart = false;
	private LinearLayout ll_root;
	/**
	 * Lets the first pull-up turn on the list's scrolling cache once.
	 */
	private boolean flag = true;
	/**
	 * Latest parsed response; the comment, collect and help actions read the topic id from
	 * bean.data.
	 */
	private TopicDetailBean bean;
	/**
	 * True from onCreate until the first onStart, so that first start does not refetch what
	 * initData already requested.
	 */
	private boolean isFirst = false;
	private String firstPageData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		// Clears any album pick left in the shared Bimp list, so onStart does not take a stale
		// path as a new avatar to crop.
		Bimp.drr.clear();
		//注册到微信
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		topicId = getIntent().getIntExtra("id", DEFAULTVALUE);
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);
		tf = Typeface.createFromAsset(this.getAssets(), "fonts/SourceHanSansCN-Light.otf");
		isFirst = true;
		// Views must be found first, because initData's callbacks and initEvent both use lv and
		// the buttons; InitPopView builds the share popup whose clicks land in onClick.
		initView();
		initData();
		initEvent();
		InitPopView();
	}

	private void initView() {
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		mIvBack = (ImageView) findViewById(R.id.iv_fragtopic_plate);
		mIvBack.setImageResource(R.drawable.back3);
		mIvShare = (ImageView) findViewById(R.id.iv_fragtopic_editor);
		mIvShare.setImageResource(R.drawable.friends_set);
		findViewById(R.id.iv_fragtopic_remind).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.current_activity_text);
		title.setText("话题详情");
        lv = (PullToRefreshSwipeListView) findViewById(R.id.lv_fragtopic);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		// Only pull-up is enabled, so the list only loads further pages; the pull-down callback
		// stays empty.
		lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lv.getRefreshableView().setCacheColorHint(0);
        lv.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);

	}
	
	private void initData() {
		//获取话题详情
		detailFirstUrl = "https://api.topicapp.example/yiserver/v3/topic/"+topicId+"?uid="+uid+"&token="+token;
		getNewData(detailFirstUrl);
	}
	private void initEvent() {
		mIvBack.setOnClickListener(this);
		mIvShare.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {

			}

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Requests the current counter, which parse has already moved past the last
                // non-empty page; after a first load with replies, page is 2, so this asks for
                // page=2.
                getNewData(detailFirstUrl + "&page=" + page);
				if (flag) {
                    lv.getRefreshableView().setScrollingCacheEnabled(true);
					flag = false;
				}
			}
		});
	}
	private void InitPopView() {
		View view = View.inflate(this, R.layout.item_popupwindows_share, null);
		// The returned popup is the one the share icon shows in onClick; each option and the
		// backdrop are wired to that same onClick.
		popupWindow = UtilTools.showDialog(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		RelativeLayout wechat = (RelativeLayout) view.findViewById(R.id.wechat);
		RelativeLayout circle_of_friends = (RelativeLayout) view.findViewById(R.id.circle_of_friends);
		RelativeLayout collect = (RelativeLayout) view.findViewById(R.id.collect);
		RelativeLayout copy_link = (RelativeLayout) view.findViewById(R.id.copy_link);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(this);
		wechat.setOnClickListener(this);
		circle_of_friends.setOnClickListener(this);
		collect.setOnClickListener(this);
		copy_link.setOnClickListener(this);
		bt3.setOnClickListener(this);
		}

	/**
	 * Sends a GET for the given URL and hands the body to parse; on a network error it only stops
	 * the refresh indicator, leaving page and replyList as they were.
	 */
	private void getNewData(String more) {
		httpGet(more, new RequestCallBack() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("topicDetailActivity", error.toString());
				lv.onRefreshComplete();
			}

			@Override
			public void onResponse(String response) {
				Log.e("TopicDetailActivity",response);
				parse(response);
			}
		});
	}
	 protected void parse(String response) {
		 // A null result from the Gson helper ends the refresh and leaves the current state
		 // untouched.
		 TopicDetailBean parsed = GsonTools.changeGsonToBean(response, TopicDetailBean.class);
		 if (parsed == null) {
			 lv.onRefreshComplete();
			 return;
		 }
		 bean = parsed;
		 // Any res other than "0" is logged and ends the refresh without changing the list.
		 if(! "0".equals(bean.res)){//连接失败
			 Log.e("TopicDetailActivity",bean.res);
			 lv.onRefreshComplete();
		 }
		 else if("0".equals(bean.res)){//连接成功
			 if ("0".equals(bean.res)&& bean != null && bean.data != null) {
				 // The opening-post header comes from the first successful response only, so later
				 // pages never add a second header.
				 if(isFirstLoad){
					 parseHostInfo(bean.data);
					 lv.getRefreshableView().addHeaderView(view);
					 isFirstLoad = false;
				 }
				 if (bean.data.replyList.size() != 0) {
					 // After onStart refetches the last page, entries from index (page-2)*10 on
					 // belong to that page and are removed first, counting ten replies per page.
					 // For example, with page 3 and 20 replies loaded, page 2 is refetched:
					 // indexes 10 to 19 go, page drops to 2, the fresh page 2 is appended and page
					 // returns to 3.
					 if(isRestart){
						 for (int i = 0; i < replyList.size(); i++) {
							 if(i >= (page-2)*10){
								 // Stepping i back after a removal keeps the shifted next element
								 // from being skipped.
								 replyList.remove(i);
								 i--;
							 }
						 }
						 isRestart = false;
						 page--;
					 }
					 replyList.addAll(bean.data.replyList);
					 Log.e("replyList",replyList.toString());
					 // The counter moves on only after replies arrive; when a page comes back
					 // empty it stays as is, so the next pull-up asks for the same page.
					 page++;
					 isMore = true;
				 }else{
					 isMore = false;
					 lv.onRefreshComplete();
				 }
				 // The adapter is created once over replyList; later responses only notify it,
				 // since parse changes that same list.
				 if(detailAdapter == null){
					 detailAdapter = new TopicDetailAdapter(this,replyList);
					 lv.getRefreshableView().setAdapter(detailAdapter);
					 lv.onRefreshComplete();
				 }else{
					 detailAdapter.notifyDataSetChanged();
					 // Flags set by the reply and comment screens make the list jump to its last
					 // row when the user returns from them.
					 if(TopicReplyActivity.isReplyData || TopicCommentActivity.isCommentData){
						 lv.getRefreshableView().setSelection(replyList.size()-1);
					 }
					 lv.onRefreshComplete();
				 }
			 }
		 }



	}

	/**
	 * Inflates the opening-post header into the view field and fills it from hostData: author,
	 * time, text, avatar, help row, image grid and links to attached case or medication pages.
	 * Going by the inline comments, attachment type 0 is an image URL collected into picList, type
	 * 1 a case record and type 2 a medication record.
	 */
	private void parseHostInfo(final TopicDetailBean.TopicDataItem hostData) {
		TextView tv_username,tv_time,tv_content;
		ImageView tv_host;
		CircleImageView iv_user;
		LinearLayout ll_iv_container,ll_link;
		TextView tv_ill_case,tv_med_record;
        View line;
		RelativeLayout rl_help;
		final NoScrollGridView gv;
		TextView tv_help;
		view = View.inflate(this, R.layout.item_topic_detail_userinfo, null);
		tv_host = (ImageView) view.findViewById(R.id.tv_host);
		iv_user = (CircleImageView) view.findViewById(R.id.iv_user);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		ll_iv_container = (LinearLayout) view.findViewById(R.id.ll_iv_container);
		ll_link = (LinearLayout) view.findViewById(R.id.ll_link);
		tv_ill_case = (TextView) view.findViewById(R.id.tv_ill_case);
		tv_med_record = (TextView) view.findViewById(R.id.tv_med_record);
		gv = (NoScrollGridView)view.findViewById(R.id.gv);
		line =  view.findViewById(R.id.line);
		rl_help = (RelativeLayout) view.findViewById(R.id.rl_help);
		tv_help = (TextView) view.findViewById(R.id.tv_help);
		tv_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the help screen with the topic id from the latest bean, then closes this
				// screen.
				Intent intent = new Intent(TopicDetailActivity.this,TopicHelpActivity.class);
				intent.putExtra("tagId",bean.data.id);
				startActivity(intent);
				finish();
			}
		});
		gv.setSelector(new ColorDrawable(0));
		tv_ill_case.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TopicDetailActivity.this,SimpleBrowserActivity.class);
				intent.putExtra("webview", "EleRecord");
				// Takes the URL of the last type-1 attachment. If there is none, it falls back to
				// the last type-2 URL and switches the browser mode to "Form".
				String contexturl = "";
				for (TopicDetailBean.TopicDataItem.AttachData data : hostData.attachmentList) {
					if(data.type == 1){
						contexturl = data.url;
					}
				}
				if (contexturl.isEmpty()) {
					for (TopicDetailBean.TopicDataItem.AttachData data : hostData.attachmentList) {
						if(data.type == 2){
							intent.putExtra("webview", "Form");
							contexturl = data.url;
						}
					}
				}
				intent.putExtra("content", contexturl);
				startActivity(intent);
			}
		});
		tv_med_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the last type-2 attachment in "Form" mode.
				Intent intent = new Intent(TopicDetailActivity.this,SimpleBrowserActivity.class);
				intent.putExtra("webview", "Form");
				String contexturl = "";
				for (TopicDetailBean.TopicDataItem.AttachData data : hostData.attachmentList) {
					if(data.type == 2){
						contexturl = data.url;
					}
				}
				intent.putExtra("content", contexturl);
				startActivity(intent);
			}
		});
		// Locals record whether a case (type 1) or medication (type 2) attachment was seen; they
		// decide which link buttons show below.
		int flag_form = 0;
		int flag_medic = 0;
		// Image URLs for the grid; final so the item-click listener can pass the list to the
		// picture viewer.
		final ArrayList<String> picList = new ArrayList<String>();
		if (hostData != null) {
			tv_username.setText(hostData.creatorName);
			if (!TextUtils.isEmpty(hostData.content)) {
				content = hostData.content;
				tv_content.setText(hostData.content);
			} else {
				tv_content.setText("");
			}
			tv_time.setText(CommonUtil.getFormatDate(hostData.createTime));
			Glide.with(this).load(hostData.creatorAvatar).asBitmap().centerCrop().centerCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(iv_user);
			// A first tag with id 1 shows the help row and no tags hides it; any other first tag
			// leaves the layout's default visibility.
			if (hostData.tags != null &&  hostData.tags.size() != 0 && hostData.tags.get(0).id == 1) {
				tv_help.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
			}else if(hostData.tags == null || hostData.tags.size() == 0){
				tv_help.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				rl_help.setVisibility(View.GONE);
			}
			// With attachments, the text gets a 10dp bottom margin above the attachment area;
			// without them, the area and grid are hidden and the margin is 12dp.
			if (hostData.attachmentList != null && hostData.attachmentList.size() != 0) {
				if (hostData.attachmentList != null && hostData.attachmentList.size() != 0) {
					ll_iv_container.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_content.getLayoutParams();
					params.bottomMargin = CommonUtil.dip2px(this, 10);
					tv_content.setLayoutParams(params);
					for (TopicDetailBean.TopicDataItem.AttachData attchData : hostData.attachmentList) {
						//类型为0，图片
						if (attchData.type == 0) {
							gv.setVisibility(View.VISIBLE);
							picList.add(attchData.url);
							//类型为1，病例
						} else if (attchData.type == 1) {
							ll_link.setVisibility(View.VISIBLE);
							flag_form = 1;
							//类型为2，用药
						} else if (attchData.type == 2) {
							ll_link.setVisibility(View.VISIBLE);
							flag_medic = 1;
						}
					}
					// With both link kinds both buttons show. With only a medication record, the
					// case button is relabeled as medication, and its click handler then falls
					// back to the type-2 URL.
					if (flag_form == 1 && flag_medic == 1) {
						tv_ill_case.setVisibility(View.VISIBLE);
						tv_med_record.setVisibility(View.VISIBLE);
					} else if (flag_form == 1 && flag_medic == 0) {
						tv_ill_case.setVisibility(View.VISIBLE);
						tv_med_record.setVisibility(View.GONE);
					} else if (flag_form == 0 && flag_medic == 1) {
						tv_ill_case.setVisibility(View.VISIBLE);
						tv_med_record.setVisibility(View.GONE);
						tv_ill_case.setText("用药");
						tv_ill_case.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_medication,0,0,0);
					}
				}
				} else {
					ll_iv_container.setVisibility(View.GONE);
					gv.setVisibility(View.GONE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_content.getLayoutParams();
					params.bottomMargin = CommonUtil.dip2px(this, 12);
					tv_content.setLayoutParams(params);
				}

			// An empty picList hides the grid even when link attachments made the container
			// visible.
			if (picList.size() != 0) {
				gv.setAdapter(new ImageAdapter(this, picList));
			}else{
				gv.setVisibility(View.GONE);
			}

			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (picList.size() != 0) {
						jumpPicActivity(position,picList);
					}
				}
			});


		}


		}

	/**
	 * Opens the picture viewer at the tapped index with the full URL list, using a fade
	 * transition.
	 */
	protected void jumpPicActivity(final int position, final ArrayList<String> picList) {
		Intent intent = new Intent(this,Pic9Activity.class);
		intent.putExtra("position", position);
		intent.putStringArrayListExtra("picList", picList);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fragtopic_editor: //分享
			// The panel animation starts before the popup appears at the bottom, anchored on
			// btn_comment's window.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			popupWindow.showAtLocation(btn_comment, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.iv_fragtopic_plate:
			finish();
			break;
		case R.id.parent:
			ll_popup.clearAnimation();
			popupWindow.dismiss();
			break;
		// Dialog cancel hides the photo choice panel and closes the profile dialog; like the other
		// dialog ids, this is reachable only after showDialogInfo has set these fields.
		case R.id.tv_cancel:
			ll_image.setVisibility(View.INVISIBLE);
			dialog.dismiss();
			break;
		case R.id.btn_comment:
			// Nothing is sent until a detail response has set bean.data, since the comment screen
			// needs the topic id.
			if (bean == null || bean.data == null) {
				break;
			}
			// Asks the server whether the user's task is complete: if it is, the comment screen
			// opens, and if not, the profile dialog appears. A res other than "0" does nothing,
			// and malformed JSON shows the network toast.
			httpGet("https://api.topicapp.example/yiserver/v3/task/isCPITaskCompleted?token="+token+"&uid="+uid, new RequestCallBack(){
								@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(TopicDetailActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
					
								}

								@Override
				public void onResponse(String response) {
					try {
						JSONObject json = new JSONObject(response);
						String res = json.getString("res");
						boolean data = json.getBoolean("data");
						if("0".equals(res)){//系统成功
							if(data){
								Intent intent = new Intent(TopicDetailActivity.this, TopicCommentActivity.class);
								intent.putExtra("topicId", bean.data.id);
								startActivity(intent);
							}else{
								showDialogInfo();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(TopicDetailActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
					
				}
				
			});
			break;
		case R.id.iv_photo:
			btn_photo.setVisibility(View.VISIBLE);
			btn_album.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			ll_image.setVisibility(View.VISIBLE);
			break;
		// Save needs both a cropped avatar (imageFlag) and a non-empty nickname before uploadInfo
		// posts them; each missing piece shows its own toast and returns.
		case R.id.tv_save:
			ll_image.setVisibility(View.INVISIBLE);
			if(!imageFlag){
				Toast.makeText(this, "请上传头像", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(et_name.getText().toString())){
				Toast.makeText(this, "请编辑昵称", Toast.LENGTH_SHORT).show();
				return;
			}
			uploadInfo();
			break;
		case R.id.item_popupwindows_camera_reg:
			photo();
			break;
		case R.id.item_popupwindows_Photo_reg:
			gotoAlbum();
			break;
		case R.id.item_popupwindows_cancel_reg:
			ll_image.setVisibility(View.INVISIBLE);
			btn_photo.setVisibility(View.GONE);
			btn_album.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			break;
		case R.id.item_popupwindows_cancel:
			ll_popup.clearAnimation();
			popupWindow.dismiss();
			break;
			//微信消息分享
        case R.id.wechat:
			// true shares to a chat session and false, below, to the Moments timeline; the popup
			// closes while the share request is still running.
			share2weixin(true);
			ll_popup.clearAnimation();
			popupWindow.dismiss();
			break;
			//微信朋友圈分享
        case R.id.circle_of_friends:
			share2weixin(false);
			ll_popup.clearAnimation();
			popupWindow.dismiss();
			break;
			//收藏
        case R.id.collect:
			// Collect and copy-link also close the popup at once and report their result by toast
			// later.
			topicCollect();
			ll_popup.clearAnimation();
			popupWindow.dismiss();
			break;
			//复制链接
        case R.id.copy_link:
			getUrlFromWeb();
			ll_popup.clearAnimation();
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		// A non-empty Bimp.drr means the album screen returned a pick; its first path is sent to
		// the cropper with request code 196, the same result path a camera shot takes.
		if (Bimp.drr.size() != 0) {
			String path = Bimp.drr.get(0);
			Bimp.drr.clear();
			CropImageUtil.runCropImage(this, path, 1, 1, 128, 128, 196);
		}
        // The first onStart follows onCreate, whose initData already fetched page one, so nothing
        // is refetched then.
        if (isFirst) {
            isFirst = false;
        } else {
            // On later starts the last loaded page (page - 1) is refetched with isRestart set, so
            // parse replaces its replies; page 3 refetches page 2. With page still 1, no replies
            // have loaded yet and page 1 is fetched plainly.
            if (page > 1) {
                isRestart = true;
                getNewData(detailFirstUrl + "&page=" + (page - 1));
            }
            if (page == 1) {
                getNewData(detailFirstUrl + "&page=" + page);
            }
        }
	}

	/**
	 * Posts uid and token to the topic's collect endpoint; only res "0" shows success, while
	 * network errors, other codes and bad JSON show the failure toast.
	 */
	private void topicCollect(){
		if (bean == null || bean.data == null) {
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid+"");
		params.put("token", token);
		httpPost("https://api.topicapp.example/yiserver/v3/topic/"+bean.data.id+"/collect", params, new RequestCallBack(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(TopicDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if ("0".equals(json.getString("res"))) {
						Toast.makeText(TopicDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TopicDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(TopicDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}

	/**
	 * Checks that the WeChat app is installed, then fetches the topic's share URL from the server
	 * before building the message in shareParse.
	 */
	private void share2weixin(final boolean flag) {
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			httpGet("https://api.topicapp.example/yiserver/v3/topic/"+topicId+"/share?uid="+uid+"&token="+token, new RequestCallBack() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}

				@Override
				public void onResponse(String response) {
					shareParse(response, flag);
				}
			});
		}
	}

	/**
	 * Fetches the same share URL as share2weixin, but parseUrl copies it to the clipboard instead.
	 */
	private void getUrlFromWeb(){
		httpGet("https://api.topicapp.example/yiserver/v3/topic/"+topicId+"/share?uid="+uid+"&token="+token, new RequestCallBack(){
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}

			@Override
			public void onResponse(String response) {
				parseUrl(response);
			}
			
		});
	}
	//复制链接
	private void parseUrl(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int res = json.getInt("res");
			// res 102 is treated as an expired login and returns before the clipboard is touched.
			if(res == 102){
				Toast.makeText(TopicDetailActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
				return;
			}
			String data = json.getString("data");
			ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			// The link is trimmed before copying.
			cmb.setText(data.trim());
			Toast.makeText(TopicDetailActivity.this, "复制链接成功", Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void shareParse(String response, boolean flag) {
		try {
			JSONObject json = new JSONObject(response);
			int res = json.getInt("res");
			// optString keeps a missing data field from throwing; only res 0 builds a message, and
			// res 102 asks for a new login.
			String data = json.optString("data");
			if(res == 102){
				Toast.makeText(TopicDetailActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
			}else if(res == 0){
				//初始化WXWebpageObject对象
				WXWebpageObject webpage = new WXWebpageObject();  
				webpage.webpageUrl = data; 
				//用WXWebpageObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "分享话题";
				// A session share carries the post text as its description; a timeline share
				// repeats the title text.
				if(flag){
					msg.description = content;
				}else{
					msg.description = "分享话题";
				}
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo2);
				msg.setThumbImage(thumb);
				//构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the request's transaction id.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = flag?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;  //会话或朋友圈
				wxApi.sendReq(req);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Builds the non-cancelable profile dialog and keeps its views in fields, because onClick and
	 * onActivityResult act on them later; every button in it routes through onClick.
	 */
	public void showDialogInfo() {
		dialog = new Dialog(this, R.style.dialog2);
		final View view = View.inflate(this, R.layout.dialog_add_info, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl_dialog = (RelativeLayout) view.findViewById(R.id.rl_dialog);
		ll_dialog = (LinearLayout) view.findViewById(R.id.ll_dialog);
		iv_photo = (CircleImageView) view.findViewById(R.id.iv_photo);
		et_name = (EditText) view.findViewById(R.id.et_name);
		TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		ll_image = (LinearLayout) view.findViewById(R.id.ll_popup_reg2_2);
		btn_photo = (Button) view.findViewById(R.id.item_popupwindows_camera_reg);
		btn_album = (Button) view.findViewById(R.id.item_popupwindows_Photo_reg);
		btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel_reg);

		iv_photo.setOnClickListener(this);
		et_name.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);			
		btn_photo.setOnClickListener(this);
		btn_album.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	/**
	 * Starts the camera writing to a file named from the time pattern yyyy_MM_dd_HH_mm_ss plus
	 * .jpg in the camera folder; the result comes back with request code 193.
	 */
	public void photo() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String temp = sdf.format(new Date()) + ".jpg";
		picPath = getPhotopath() + temp;
		Uri photoUri = Uri.fromFile(new File(picPath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 193);
	}

	/**
	 * 获得照片的路径
	 */
	private String getPhotopath() {
		// The file name part is empty, so this returns the camera directory with a trailing slash,
		// creating it if needed; photo appends the name.
		String fileName = "";
		String pathUrl = Environment.getExternalStorageDirectory()+ "/DCIM/Camera/";
		File file = new File(pathUrl);
		file.mkdirs();
		String imgFileName = pathUrl + fileName;
		return imgFileName;
	}
	/**
	 * 从相册选择照片
	 */
	private void gotoAlbum() {
		// Both shared Bimp lists are cleared so that onStart sees only the single image picked
		// here (amount 1).
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Intent intent = new Intent(this,AlbumActivity.class);
		intent.putExtra("amount", 1);
		startActivity(intent);
	}

	/**
	 * Posts the trimmed nickname first; onResponse calls uploadImage without reading the body,
	 * while a network error only closes the dialog.
	 */
	private void uploadInfo(){
		Map<String, String> params = new HashMap<>();
		params.put("nickname", et_name.getText().toString().trim());
		params.put("uid", uid);
		params.put("token", token);
		httpPost("https://api.topicapp.example/yiserver/v3/personal/edit/nickname", params, new RequestCallBack(){

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
			}

			@Override
			public void onResponse(String response) {
				uploadImage();
			}
			
		});
	}

	private void uploadImage() {
		// Runs only when a cropped image path exists. The file goes to the image host as a
		// one-element list, and the returned string is posted as the avatar URL.
		if(!TextUtils.isEmpty(path) && path != null){
			final int contentMaxNum = 1;
			String [] filePathArray = new String[contentMaxNum];
			filePathArray[0] = path;
			HttpFileAsycTask httpFileAsycTask = new HttpFileAsycTask(Arrays.asList(filePathArray), this);
			httpFileAsycTask.execute("http://img.topicapp.example");
			httpFileAsycTask.setOnResultListern(new HttpFileAsycTask.ResultListern() {
				@Override
				public void onResult(final String result) {
					if (result != null) {
						Map<String, String> params = new HashMap<>();
						params.put("avatar", result);//头像
						params.put("uid", uid);
						params.put("token", token);
						httpPost("https://api.topicapp.example/yiserver/v3/personal/edit/avatar", params, new RequestCallBack(){

							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(TopicDetailActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();

							}

							@Override
							public void onResponse(String response) {
								try {
									JSONObject json = new JSONObject(response);
									String res = json.getString("res");
									// On res "0" the dialog closes and the new avatar URL is saved
									// locally through AppSetting.
									if("0".equals(res)){
										dialog.dismiss();
										AppSetting.savePicture(TopicDetailActivity.this, result);
									} else {
										Toast.makeText(TopicDetailActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						},true);
					} else {
						Toast.makeText(TopicDetailActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 193 is the camera result, which goes on to the cropper; 196 is the crop result from
		// either camera or album, whose image-path extra becomes the avatar preview and sets
		// imageFlag.
		switch (requestCode) {
		case 193:
			//拍照完成回来后，调用裁剪功能
			if (resultCode == RESULT_OK) {
				CropImageUtil.runCropImage(this, picPath, 1, 1, 128, 128, 196);
			}
			break;
		case 196:
			//裁剪图片完成后回来
			if (resultCode == RESULT_OK) {
				path = data.getStringExtra("image-path");
				Log.e("裁剪后的图片", path);
				ll_image.setVisibility(View.INVISIBLE);
				Picasso.with(this).load(new File(path)).fit().into(iv_photo);
				imageFlag = true;
			}
			break;
		}
	}


}
