/*
 * Binds discussion topics from a list given at construction into rows of the item_topic layout.
 * getView reuses recycled rows through a ViewHolder stored as the view's tag. It then loads the
 * avatar from the topic's image path with Glide and sets the text from its description.
 */
package com.galrevo.yizhen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.DiscussTopic;
import com.galrevo.yizhen.util.CircleImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
	private List<DiscussTopic> list;
	
	public TopicAdapter(List<DiscussTopic> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		DiscussTopic topic = list.get(position);
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered. Its child lookups are done once
		// and kept in the tag, so later binds skip findById.
		if (convertView == null) {
			convertView = View.inflate(ImApp.getContext(),
					R.layout.item_topic, null);
			holder = new ViewHolder();
			holder.head = (CircleImageView) ButterKnife.findById(convertView,
					R.id.head);
			holder.name = (TextView) ButterKnife
					.findById(convertView, R.id.name);
			holder.time = (TextView) ButterKnife
					.findById(convertView, R.id.time);
			holder.content = (TextView) ButterKnife.findById(convertView,
					R.id.content);
			holder.topic = (Button) ButterKnife.findById(convertView,
					R.id.topic);
			holder.discuss = (Button) ButterKnife.findById(convertView,
					R.id.discuss);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the avatar and the content are written on each bind. The name, time and button
		// views are held in the holder but not set here.
		Glide.with(ImApp.getContext()).load(topic.imgpath).into(holder.head);
		holder.content.setText(topic.description);
		return convertView;
	}

	private class ViewHolder {
		CircleImageView head;
		TextView name;
		TextView time;
		TextView content;
		Button topic;
		Button discuss;
	}
}
