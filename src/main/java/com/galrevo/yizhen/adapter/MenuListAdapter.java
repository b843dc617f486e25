/*
 * Lists article items as cards showing a question, HTML content, author and images, and wires each
 * card's taps. The article image opens the share URL, the author avatar fills and shows an author
 * popup, the share area shows a share popup, and the collect area toggles the item's collected
 * flag and posts the change to the server. Both popups are created by the caller and handed in;
 * this adapter only looks up their views, fills them and shows them. All listeners are attached
 * again on every getView call, so each one captures the position currently bound to the recycled
 * card.
 */
package com.galrevo.yizhen.adapter;

import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.entity.XiaoYiItem;
import com.galrevo.yizhen.okhttp.OkHttpUtil;
import com.galrevo.yizhen.util.DiscoverUtil;
import com.galrevo.yizhen.util.ThreadUtils;
import com.galrevo.yizhen.util.ViewUtil;
import com.bumptech.glide.Glide;
import com.loopj.android.image.SmartCircleImageView;
import com.loopj.android.image.SmartImageView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuListAdapter extends BaseAdapter{
	
	/**
	 * The constructor replaces this with the caller's list, and the adapter displays that list as
	 * given.
	 */
	private List<XiaoYiItem>xiaoYiItems=new ArrayList<XiaoYiItem>();
	/**
	 * These views belong to the author popup; they are looked up again on every avatar tap and
	 * kept here.
	 */
	LinearLayout ll_popup_author;
	SmartCircleImageView scivAuthorimg;
	TextView tvAuthor;
	TextView tvAuthorDes;
	TextView tvAuthorDetail;
	
	private PopupWindow author_pop,share_pop;
	FragmentActivity activity;
	
	public MenuListAdapter(FragmentActivity activity,List<XiaoYiItem>xys,PopupWindow author_pop,PopupWindow share_pop) {
		this.xiaoYiItems=xys;
		this.author_pop=author_pop;
		this.share_pop=share_pop;
		this.activity=activity;
	}

	@Override
	public int getCount() {
		return xiaoYiItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Every position returns null; row data is read from xiaoYiItems directly by index.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	class ViewHold{
		TextView tvQ,tvContent,tvAuthor;
		SmartCircleImageView scivAuthorimg;
		SmartImageView sivArticalimg;
		LinearLayout llShare,llCollect;
		ImageView ivCollect;
		
	}
	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHold viewholder=null;
		if(converView==null){
			viewholder=new ViewHold();
			// Inflated once per recycled card with the application context, with its views cached
			// in the tag for reuse.
			converView=View.inflate(ImApp.getContext(),R.layout.activity_zixun_listitem,null);
			viewholder.tvQ=(TextView)converView.findViewById(R.id.tv_q);
			viewholder.tvContent=(TextView)converView.findViewById(R.id.tv_content);
			viewholder.tvAuthor=(TextView)converView.findViewById(R.id.tv_author);
			viewholder.scivAuthorimg=(SmartCircleImageView)converView.findViewById(R.id.sciv_authorimg);
			viewholder.sivArticalimg=(SmartImageView)converView.findViewById(R.id.siv_articalimg);	
			viewholder.llShare=(LinearLayout)converView.findViewById(R.id.ll_share);
			viewholder.llCollect=(LinearLayout)converView.findViewById(R.id.ll_collect);
			viewholder.ivCollect=(ImageView)converView.findViewById(R.id.iv_collect);
			converView.setTag(viewholder);
		}
		else
		{
			viewholder=(ViewHold)converView.getTag();
		}
		// The listener is set again on reuse, so a recycled card opens the article now at this
		// position.
		viewholder.sivArticalimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				DiscoverUtil.OpenArticalBrower(xiaoYiItems.get(position).shareurl);
			}
		});
		
		viewholder.scivAuthorimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				View authorview=author_pop.getContentView();
				ll_popup_author=(LinearLayout)ButterKnife.findById(authorview,R.id.ll_popup_zixun);
				scivAuthorimg=(SmartCircleImageView)ButterKnife.findById(authorview,R.id.sciv_authorimg);
				tvAuthor=(TextView)ButterKnife.findById(authorview, R.id.tv_author);
				tvAuthorDes=(TextView)ButterKnife.findById(authorview, R.id.tv_author_des);
				tvAuthorDetail=(TextView)ButterKnife.findById(authorview, R.id.tv_author_detail);

				// The popup is shown first and its views are filled afterwards from the tapped
				// item.
				ViewUtil.startPopup(author_pop, R.id.ll_popup_zixun, activity, Gravity.CENTER);
				scivAuthorimg=(SmartCircleImageView)authorview.findViewById(R.id.sciv_authorimg);
				Glide.with(ImApp.getContext()).load(APIManager.getAuthorURL(xiaoYiItems.get(position).authorimg)).into(scivAuthorimg);
				tvAuthor.setText(xiaoYiItems.get(position).author);
				// The description is always the fixed text "omg", whichever author is tapped.
				tvAuthorDes.setText("omg");
				tvAuthorDetail.setText(Html.fromHtml(xiaoYiItems.get(position).author_detail));					

			}
		});
		viewholder.llShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ViewUtil.startPopup(share_pop, R.id.ll_popup_share, activity, Gravity.BOTTOM);
			}
		});
		viewholder.llCollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				XiaoYiItem xy  =xiaoYiItems.get(position);
				// 1 minus the flag turns 0 into 1 and 1 into 0; any other value, such as 2,
				// becomes -1 and is treated as not collected.
				xy.iscollect=1-xy.iscollect;
				boolean isadd = (xy.iscollect == 1) ? true : false;
				Map<String, String> params = new HashMap<String, String>();
				params.put("queid", xy.id + "");

				// A flag that became 1 posts to "unq/collect", and any other result posts to
				// "unq/cancelcollect", in both cases with the item id as "queid".
				String url = isadd ? "unq/collect" : "unq/cancelcollect";
				// Neither the response nor a failure touches the flag, so the local value stays
				// flipped either way; a response redraws the list with it.
				OkHttpUtil.doHttp(true, url, 3, params, new Callback() {

                    @Override
                    public void onResponse(Response response) throws IOException {
                        ThreadUtils.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The redraw runs on the UI thread because the HTTP callback does
                                // not, and it repaints the collect icon from the flag already
                                // flipped above.
                                notifyDataSetChanged();
                            }
                        });
                    }
                    @Override
                    public void onFailure(Request arg0, IOException arg1) {
                    }
                }, null,null);
			}
		});
		// collect2 shows an item that is not collected, collect1 one that is.
		if(xiaoYiItems.get(position).iscollect!=1){
			viewholder.ivCollect.setBackgroundResource(R.drawable.collect2);
		}else{
			viewholder.ivCollect.setBackgroundResource(R.drawable.collect1);
		}
		viewholder.tvQ.setText(xiaoYiItems.get(position).q);
		// Content is rendered as HTML markup, as is the author detail in the popup.
		viewholder.tvContent.setText(Html.fromHtml(xiaoYiItems.get(position).content));
		viewholder.tvAuthor.setText(xiaoYiItems.get(position).author);
		// The card's author image is loaded through the view's own setImageUrl, while the popup
		// loads the same URL through Glide.
		viewholder.scivAuthorimg.setImageUrl(APIManager.getAuthorURL(xiaoYiItems.get(position).authorimg));
		// The article image URL is used as stored, without going through APIManager.
		Glide.with(ImApp.getContext()).load(xiaoYiItems.get(position).articleimg).into(viewholder.sivArticalimg);
		return converView;
	}

	
	
}
