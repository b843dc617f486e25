/*
 * Shows a paged list of articles in a pull-to-refresh list and lets the user share to WeChat
 * through popups. Each page is requested through DiscoverUtil.load with the current page and a
 * size of 5. The result comes back as an event tagged "zixun". updateZixun either shows that page,
 * or on an empty page undoes the page change and marks the pulled end as having no more data. The
 * state field records which pull started the request, so the empty case knows which way to roll
 * back. InitPopView builds the author and share popups once, and they are handed to every new
 * adapter.
 */
package com.galrevo.yizhen.fragment.discover;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.adapter.MenuListAdapter;
import com.galrevo.yizhen.client.entity.NewsResult;
import com.galrevo.yizhen.client.entity.XiaoYiItem;
import com.galrevo.yizhen.event.RecieveResultEvent;
import com.galrevo.yizhen.util.DateUtil;
import com.galrevo.yizhen.util.DiscoverUtil;
import com.galrevo.yizhen.util.ViewUtil;
import com.galrevo.yizhen.view.BaseFragment;
import com.galrevo.yizhen.view.pullrefreshview.ILoadingLayout;
import com.galrevo.yizhen.view.pullrefreshview.PullToRefreshBase;
import com.galrevo.yizhen.view.pullrefreshview.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class ZiXunFragment extends BaseFragment {
	/*
	 * 请求自媒体文章接口，分页加载，每页5条
	 */
	private static int STATEUP = 0;
	/**
	 * Only STATEUP and STATEDOWN cause a rollback in updateZixun. Under STATEINIT an empty first
	 * page leaves the page and both loading layouts as they are.
	 */
	private static int STATEDOWN = 1;
	private static int STATEINIT = 2;
	// 自媒体热点新闻列表
	private MenuListAdapter listadapter;

	// 自定义PtrListview控件
	private PullToRefreshListView ptrlv;
	/**
	 * The ListView inside ptrlv; each new adapter is set on it.
	 */
	private ListView lv;
	// 识别加载方式
	private int state = STATEINIT;
	// 获取当前页数
	private int page = 0;
	// 定义每页请求条数
	private int size = 5;
	// 文章作者pop
	PopupWindow author_pop;
	LinearLayout ll_popup_author;
	// 文章分享pop
	PopupWindow share_pop;
	LinearLayout llPopupShare; // popwindow容器
	LinearLayout llPopupShareItem; // popwindow的item
	ImageView ivShare; // 分享的item的图标
	TextView tvShare; // 分享的item的名称
	Button btnCancel; // 作者界面的取消按钮
	Button cancelShareBtn; // 取消分享按钮
	LinearLayout llShareContainer; // 分享的item的容器
	private final int[] SHAREICONS = { R.drawable.wechat_friend,
			R.drawable.friend_quan };
	private final String[] SHARENAMES = { "微信好友", "微信朋友圈" };

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI wxApi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		View v = View.inflate(ImApp.getContext(), R.layout.fragment_zixun, null);
		// wechatShare sends through this instance, so it must be created and registered here
		// before any share item can be clicked.
		wxApi = WXAPIFactory.createWXAPI(ImApp.getContext(),
				"YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		View.inflate(ImApp.getContext(),
				R.layout.actionbar_custom_basicinfo, null);
		ptrlv = ButterKnife.findById(v, R.id.listview);

		// Pulling up loads the next page and pulling down the previous one. Scroll loading is off,
		// so a page loads only on an explicit pull.
		ptrlv.setPullLoadEnabled(true);
		ptrlv.setPullRefreshEnabled(true);
		ptrlv.setScrollLoadEnabled(false);
		// 设置分割线
		ptrlv.getRefreshableView().setDividerHeight(1);
		lv = ptrlv.getRefreshableView();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化popwindow数据
		InitPopView();
		// InitPopView has already run, so author_pop and share_pop are set before any result
		// reaches the adapter in updateZixun.
		DiscoverUtil.load(page, size, "zixun");

		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is moved first and restored if it goes below zero. From page 0 it
				// becomes -1, fails the check and returns to 0, and the header shows no more data
				// without sending a request. From page 2 it becomes 1 and page 1 is requested.
				page--;
				state = STATEDOWN;
				ptrlv.setLastUpdatedLabel(DateUtil.getDate(DateUtil
						.TimeStampforDate()));
				if (page >= 0) {
					DiscoverUtil.load(page, size, "zixun");
				} else {
					page++;
					ptrlv.getHeaderLoadingLayout().setState(
							ILoadingLayout.State.NO_MORE_DATA);
					ptrlv.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				state = STATEUP;
				// Moved before the request, and moved back in updateZixun if the page comes back
				// empty. For example, page 3 becomes 4, and if 4 is empty it returns to 3.
				page++;
				DiscoverUtil.load(page, size, "zixun");
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subcriber(tag = "zixun")
	public void updateZixun(RecieveResultEvent<NewsResult> news) {
		List<XiaoYiItem> list = news.getResult().list;
		// A null list and an empty list are handled the same way.
		if (null != list && list.size() > 0) {
			// Each page replaces the one shown: pulling up shows the next page, pulling down the
			// previous one.
			listadapter = new MenuListAdapter(getActivity(), list,
					author_pop, share_pop);
			lv.setAdapter(listadapter);
			listadapter.notifyDataSetChanged();
			// Both completion calls are made because either pull may have started this request.
			ptrlv.onPullDownRefreshComplete();
			ptrlv.onPullUpRefreshComplete();
		} else {
			// Rolls back the change made by the pull. If pulling down moved the page from 2 to 1
			// and page 1 is empty, the page returns to 2.
			if (state == STATEDOWN) {
				page++;
				ptrlv.getHeaderLoadingLayout().setState(
						ILoadingLayout.State.NO_MORE_DATA);
				ptrlv.onPullDownRefreshComplete();
			} else if (state == STATEUP) {
				page--;
				ptrlv.getFooterLoadingLayout().setState(
						ILoadingLayout.State.NO_MORE_DATA);
				ptrlv.onPullUpRefreshComplete();
			}
		}

	}

	public void InitPopView() {
		// Each popup is built from its layout plus the ids of its cancel control and its
		// container. These two windows are the ones passed to every MenuListAdapter.
		author_pop = ViewUtil.initPopupView(R.layout.item_zixun_popupwindow,
				R.id.btn_cancel, R.id.ll_popup_zixun);
		share_pop = ViewUtil
				.initPopupView(R.layout.activity_bigtable_popupwindows_share,
						R.id.tv_cancel_share, R.id.ll_popup_share);
		llShareContainer = ButterKnife.findById(share_pop.getContentView(),
				R.id.hsv_share_container);
		// 根据屏幕宽度设置每个分享item的大小
		WindowManager wm = getActivity().getWindowManager();
		// Each share item gets at least a quarter of the screen width as both its width and
		// height. On a 1080-pixel-wide screen that is 270 pixels.
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// SHARENAMES and SHAREICONS are read with the same index, so both arrays must keep the
		// same length and order.
		for (int i = 0; i < SHARENAMES.length; i++) {
			// 获取item的view
			llPopupShareItem = (LinearLayout) View.inflate(ImApp.getContext(),
					R.layout.activity_bigtable_popupwindows_share_item, null);
			// 根据屏幕宽度的四分之一设置item的宽高
			llPopupShareItem.setMinimumHeight(screenWidth / 4);
			llPopupShareItem.setMinimumWidth(screenWidth / 4);

			ivShare = ButterKnife.findById(llPopupShareItem,
					R.id.iv_share_image);
			tvShare = ButterKnife.findById(llPopupShareItem,
					R.id.tv_share_text);
			ivShare.setBackgroundResource(SHAREICONS[i]);
			tvShare.setText(SHARENAMES[i]);
			// 自定义layoutparams
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 10, 0, 10);
			// A copy of i for the listener. Position 0 sends to a chat session and position 1 to
			// the timeline, through wechatShare's flag.
			final int position = i;
			llPopupShareItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position == 0) {
						wechatShare(0);
					} else if (position == 1) {
						wechatShare(1);
					}
				}
			});
			llShareContainer.addView(llPopupShareItem, lp);
		}

	}

	// 微信分享网页（0：好友，1：朋友圈）
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "https://www.baidu.com/";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "这里填写标题";
		msg.description = "这里填写内容";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any flag other than 0 goes to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

}
