/*
 * Shows one page of chat-room member avatars in a grid of fixed size. The caller picks the page
 * when it builds the adapter and passes the full member list through setList. getView turns each
 * cell position into an index in that list and loads the avatar with Glide, leaving cells past the
 * end of the list blank.
 */
package com.galrevo.yizhen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.util.CircleImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RoomMemberAdapter extends BaseAdapter {
	private Context context;
	private List<JidInfos> list = new ArrayList<JidInfos>();
	private int currentPage;

	public RoomMemberAdapter(Context context, int currentPage){
		this.context = context;
		this.currentPage = currentPage;
	}
    public void setList(List<JidInfos> list){
    	this.list = list;
    	this.notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		return ImApp.CHATROOMMEMNUM;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = View.inflate(context, R.layout.item_chatroom_memebr, null);
		holder.faceIV = (CircleImageView) convertView.findViewById(R.id.chatroommember);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(120, 120);
		holder.faceIV.setLayoutParams(params);
		// Offset into the full list: with a page size of 8 and currentPage 1, position 3 reads
		// member 11. An index past the list clears the image instead.
		int i = ImApp.CHATROOMMEMNUM * currentPage + position;
		if(i < list.size()){
			Glide.with(context).load(APIManager.getAvatarURL(list.get(i).picture)).into(holder.faceIV);
		}
		else {
			holder.faceIV.setImageDrawable(null);
		}
		return convertView;
	}

	private class ViewHolder {
		CircleImageView faceIV;
	}
}
