/*
 * Shows a flat list of message rows in one of two modes chosen by the constructor. One mode shows
 * plain message items; the other shows collected news items. isFromCollect decides which list
 * getCount, getItem and getView read. The other list stays null and is never touched.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.model.NewsItemBean;
import com.galrevo.yizhen.model.YizhenMessageHomeBean;
import com.galrevo.yizhen.tools.CommonUtil;
import com.bumptech.glide.Glide;

import java.util.List;

@SuppressLint("InflateParams")
public class YizhenMessageListAdapter extends BaseAdapter {
	private Context mContext;
	private List<YizhenMessageHomeBean.MessageItem> list;
	/**
	 * Set only by the three-argument constructor. It must stay fixed for the adapter's life,
	 * because it selects which of the two lists is valid.
	 */
	private boolean isFromCollect=false;
	
	private List<NewsItemBean.NewsDataItem> newsList;
	
	public YizhenMessageListAdapter(Context context,List<YizhenMessageHomeBean.MessageItem> list) {
		this.mContext=context;
		this.list=list;
	}

	public YizhenMessageListAdapter(Context context,List<NewsItemBean.NewsDataItem> list,boolean isFromCollect) {
		this.mContext=context;
		this.newsList=list;
		this.isFromCollect=isFromCollect;
	}
	@Override
	public int getCount() {
		// A null list in the active mode counts as zero rows, so the adapter can be built before
		// data arrives.
		int size=0;
		if(isFromCollect){
			size=newsList==null?0:newsList.size();
		}else{
			size=list==null?0:list.size();
		}
		
		return size;
	}

	@Override
	public Object getItem(int position) {
		return isFromCollect?newsList.get(position):list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Both modes share the item_message layout and one holder, so each mode must reset what
		// the other changes; rl_collect visibility is set on every bind for that reason.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.item_message, null);
			holder.iv=(ImageView) convertView.findViewById(R.id.iv_mes);
			holder.tv=(TextView) convertView.findViewById(R.id.tv_mes);
			holder.rl_collect=(RelativeLayout) convertView.findViewById(R.id.rl_collect);
			holder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.view=convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Collected-news mode shows the collect area with the module name and formatted
		// createTime, and hides the extra view with INVISIBLE, which keeps its space.
		if(isFromCollect){
			holder.rl_collect.setVisibility(View.VISIBLE);
			//给收藏View赋值
			NewsItemBean.NewsDataItem newsDataItem = newsList.get(position);
			holder.tv.setText(newsDataItem.title);
			Glide.with(mContext).load(newsDataItem.picURL).asBitmap().centerCrop()
					.placeholder(R.drawable.yulantu_3)
					.error(R.drawable.yulantu_5)
					.into(holder.iv);
			holder.tv_title.setText(newsDataItem.moduleName);
			holder.tv_time.setText(CommonUtil.getFormatDate(newsDataItem.createTime));
			holder.view.setVisibility(View.INVISIBLE);
		}else{
			//给首页更多View赋值
			YizhenMessageHomeBean.MessageItem item = list.get(position);
			holder.tv.setText(item.title);
			Glide.with(mContext).load(item.picURL) .asBitmap().centerCrop()
				.placeholder(R.drawable.yulantu_3)
			.error(R.drawable.yulantu_5).into(holder.iv);
			// Plain-message mode sets only the title and picture and hides the collect area with
			// GONE.
			holder.rl_collect.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	protected class ViewHolder {
		public ImageView iv;
		public TextView tv;
		public TextView tv_title;
		public TextView tv_time;
		public RelativeLayout rl_collect;
		public View view;
	}

}
