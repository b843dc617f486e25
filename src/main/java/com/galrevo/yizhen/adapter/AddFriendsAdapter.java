/*
 * Turns a list of SimilarJidInfo entries into list rows built from the item_addfriends layout.
 * getView inflates a row only when no view is recycled and caches its child views in a
 * FriendsHolder stored as the row's tag. On every call it passes those views and the entry at that
 * position to DiscoverUtil.similarDiscoverView, which fills them in. setList swaps the backing
 * list and redraws the rows.
 */
package com.galrevo.yizhen.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.SimilarJidInfo;
import com.galrevo.yizhen.util.DiscoverUtil;
import com.loopj.android.image.SmartCircleImageView;

import java.util.List;

/**
 * 相似用户列表
 */
public class AddFriendsAdapter extends BaseAdapter {
	private String addUid;
	protected FragmentActivity activity;
	private ImApp app;
	protected List<SimilarJidInfo> friendsArray;

	/**
	 * Replaces the backing list by reference and triggers a redraw; the list is not copied.
	 */
	public void setList(List<SimilarJidInfo> friendsArray) {
			this.friendsArray = friendsArray;

		notifyDataSetChanged();
	}

	public AddFriendsAdapter(FragmentActivity activity,
			List<SimilarJidInfo> friendsArray) {
		this.activity = activity;
		this.friendsArray = friendsArray;

		// The activity's Application must be an ImApp, or this cast throws ClassCastException.
		app = (ImApp) this.activity.getApplication();
	}

	@Override
	public int getCount() {
		return friendsArray.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are just positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final SimilarJidInfo person = friendsArray.get(position);

		FriendsHolder holder = null;

		// Recycled rows reuse the holder from their tag and skip both inflation and the view
		// lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_addfriends, null);
			holder = new FriendsHolder();
			holder.head = (SmartCircleImageView) convertView
					.findViewById(R.id.friends_listview_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.friends_listview_name);
			holder.age = (TextView) convertView
					.findViewById(R.id.friends_listview_age);
			holder.city = (TextView) convertView
					.findViewById(R.id.friends_listview_city);
			holder.sex = (TextView) convertView
					.findViewById(R.id.friends_listview_sex);
			holder.conf = (TextView) convertView
					.findViewById(R.id.friends_listview_confidence);
			holder.desc = (TextView) convertView
					.findViewById(R.id.friends_listview_description);
			holder.addfriendbtn = (Button) convertView
					.findViewById(R.id.friends_listview_addbutton);
			holder.similarity = (TextView) convertView
					.findViewById(R.id.friends_listview_similarity);

			convertView.setTag(holder);

		} else {
			holder = (FriendsHolder) convertView.getTag();
		}

		// Runs for new and recycled rows alike, passing the cached views together with the entry
		// at this position.
		DiscoverUtil.similarDiscoverView(activity, holder.head, holder.name,
				 holder.age, holder.city, holder.sex, holder.conf,holder.desc, holder.similarity,holder.addfriendbtn, person);
				 

		return convertView;
	}

	/**
	 * Holds one row's view references, found once at inflation and attached with setTag.
	 */
	public class FriendsHolder {
		SmartCircleImageView head;
		TextView name;
		TextView age;
		TextView city;
		TextView sex;
		TextView conf;
		TextView desc;
		TextView similarity;
		Button addfriendbtn;
	}

}
