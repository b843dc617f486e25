/*
 * Flattens categorized messages into one list in which each category contributes a header row
 * followed by its item rows. The constructor drops categories whose list is null or empty.
 * getCount, getItemViewType and getItem each walk the categories, adding size + 1 per category to
 * turn a flat position into a header or an item. Header rows show the category name and open a
 * full list for that category; item rows show a title and picture.
 */
package com.galrevo.yizhen.adapter.myAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.model.YizhenMessageHomeBean;
import com.galrevo.yizhen.myltr.YizhenMessageListActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class YizhenMessageAdapter extends BaseAdapter {
	private Context mContext;

	public static final int TYPE_CATEGORY_ITEM = 0;
	public static final int TYPE_ITEM = 1;
	
	private List<YizhenMessageHomeBean.Message> homeList=new ArrayList<YizhenMessageHomeBean.Message>();
	/**
	 * Filtering here guarantees that every kept category has a non-null, non-empty list, which the
	 * counting loops below rely on.
	 */
	public YizhenMessageAdapter(Context context,List<YizhenMessageHomeBean.Message> messageHomeList) {
		this.mContext=context;
		//去除列表中数据为空类别
		for (YizhenMessageHomeBean.Message mes:messageHomeList) {
			if(mes.list!=null&&mes.list.size()!=0){
				homeList.add(mes);
			}
		} 
	}

	@Override
	public int getCount() {
		// Example: kept categories with 2 and 3 items give (2+1) + (3+1) = 7 rows.
		int totalCount = 0;
		for (YizhenMessageHomeBean.Message message : homeList) {
			totalCount = totalCount + message.list.size() + 1;// size + label
		}
		return totalCount;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns a header only when the position is exactly a category's first index. With sizes
		// 2 and 3, positions 0 and 3 are headers and every other position is an item.
		int categroyFirstIndex = 0;

		for (YizhenMessageHomeBean.Message message : homeList) {
			int size = message.list.size() + 1;
			int categoryIndex = position - categroyFirstIndex;
			// 在当前category中的位置为0，说明是第一项(Header)
			if (categoryIndex == 0) {
				return TYPE_CATEGORY_ITEM;
			}
			categroyFirstIndex += size;
		}
		return TYPE_ITEM;
	}

	@Override
	public Object getItem(int position) {

		// Any position outside 0 to count-1 ends up returning null. At exactly getCount the loop
		// matches no category and also returns null.
		if (homeList==null||position < 0 || position > getCount()) {
			return null;
		}

		int categroyFirstIndex = 0;

		for (YizhenMessageHomeBean.Message message : homeList) {
			int size = message.list.size() + 1;
			int categoryIndex = position - categroyFirstIndex;
			// A header returns "name,id" as one string, which getHeadView splits on the comma. An
			// item returns the MessageItem at categoryIndex - 1. For example, position 5 with
			// sizes 2 and 3 gives categoryIndex 2 in the second category, which is its item at
			// index 1.
			if (categoryIndex < size) {
				return categoryIndex == 0 ?message.name+","+message.id: message.list
						.get(categoryIndex - 1);
			}
			categroyFirstIndex += size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		View listView=null;
		if (viewType == TYPE_CATEGORY_ITEM) {
			listView = getHeadView(convertView, position);
		} else {
			listView = getItemView(convertView, position);
		}
		
		return listView;
	}

	@SuppressWarnings({ "deprecation", "deprecation" })
	private View getItemView(View convertView, int position) {
		ViewHolder holder = null;
		// The collect area and title are hidden only at inflation. This still holds on reuse
		// because ListView recycles item rows only into other item rows of this adapter.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_message, null);
			holder.tv_mes = (TextView) convertView.findViewById(R.id.tv_mes);
			holder.iv_mes = (ImageView) convertView.findViewById(R.id.iv_mes);
			holder.rl_collect = (RelativeLayout) convertView.findViewById(R.id.rl_collect);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.rl_collect.setVisibility(View.GONE);
			holder.tv_title.setVisibility(View.GONE);
			holder.rl_collect.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		YizhenMessageHomeBean.MessageItem item = (YizhenMessageHomeBean.MessageItem) getItem(position);
		if (item!= null) {
			holder.tv_mes.setText(item.title);
			Glide.with(mContext).load(item.picURL).asBitmap().centerCrop()
						.placeholder(R.drawable.yulantu_3)
						.error(R.drawable.yulantu_5)
						.into(
								new MyBitmapImageViewTarget(holder.iv_mes));
		}
		return convertView;
	}

	@SuppressLint("InflateParams")
	private View getHeadView(View convertView, int position) {
		if (convertView == null) {
			convertView = View
					.inflate(mContext, R.layout.item_message_head, null);
		}
		// split[0] is the category name and split[1] its id. Both are captured for the "more"
		// click, which opens YizhenMessageListActivity with them as "title" and "id".
		final String[]split=((String) getItem(position)).split(",");
		if (split[0]!= null) {
			TextView tv = (TextView) convertView.findViewById(R.id.tv_head);
			tv.setText(split[0]);
			TextView tv_more=(TextView) convertView.findViewById(R.id.tv_more);
			tv_more.setOnClickListener(new View.OnClickListener() {
				private Intent intent;
				
				@Override
				public void onClick(View v) {
					intent=new Intent(mContext, YizhenMessageListActivity.class);
					intent.putExtra("title", split[0]);
					intent.putExtra("id", split[1]);
					mContext.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	protected class ViewHolder {
		public ImageView iv_mes;
		public TextView tv_mes;
		public TextView tv_title;
		public TextView tv_time;
		public RelativeLayout rl_collect;
	}

}
