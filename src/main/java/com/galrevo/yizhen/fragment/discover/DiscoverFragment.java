/*
 * Builds a discovery screen from two results delivered on the event bus. onCreateView registers
 * the fragment, finds the news and similar-user containers, and starts two loads whose results
 * arrive under the tags "discoverZixun" and "discoverSimilar". Each handler adds item views to its
 * own container, and a click on a news item opens that item's share URL. The registration made in
 * onCreateView is undone in onDestroy.
 */
package com.galrevo.yizhen.fragment.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.NewsResult;
import com.galrevo.yizhen.client.entity.SimilarJidInfo;
import com.galrevo.yizhen.client.entity.SimilarJidInfoList;
import com.galrevo.yizhen.client.entity.XiaoYiItem;
import com.galrevo.yizhen.event.RecieveResultEvent;
import com.galrevo.yizhen.util.DiscoverUtil;
import com.galrevo.yizhen.view.discover.DiscoverItemView;
import com.galrevo.yizhen.view.discover.NewsDisccoverItem;
import com.galrevo.yizhen.view.discover.SimilarDiscoverItem;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class DiscoverFragment extends Fragment {
	TextView current_activity_text;
	DiscoverItemView news_discover;
	DiscoverItemView similar_discover;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registration comes before the two loads below start, so their tagged results already
		// have a subscriber when they are posted.
		EventBus.getDefault().register(this);
		View v = View.inflate(ImApp.getContext(), R.layout.fragment_discover,
				null);
		news_discover = ButterKnife.findById(v, R.id.news_discover);
		similar_discover = ButterKnife.findById(v, R.id.similar_discover);

		// Asks for 4 news items under the tag handled by updateZixun, which shows at most 3 of
		// them.
		DiscoverUtil.load(0, 4, "discoverZixun");
		DiscoverUtil.loadSimilar("discoverSimilar");
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subcriber(tag = "discoverZixun")
	public void updateZixun(RecieveResultEvent<NewsResult> mloginevent) {
		// Shows the first 3 items, or fewer when the list is shorter.
		for (int i = 0; i < 3 && i < mloginevent.getResult().list.size(); i++) {
			// Final so that each click listener captures its own item and opens that item's
			// shareurl.
			final XiaoYiItem item =mloginevent.getResult().list.get(i);
			NewsDisccoverItem discoverItem = new NewsDisccoverItem(
					item.q, 
					item.content,
					item.author,
					item.articleimg);
			news_discover.addItemView(discoverItem);
			discoverItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DiscoverUtil.OpenArticalBrower(item.shareurl);
				}
			});
		}

	}
	@Subcriber(tag = "discoverSimilar")
	public void updateSimilar(RecieveResultEvent<SimilarJidInfoList> mloginevent) {
		// Shows the first 5 users, or fewer when the list is shorter.
		for (int i = 0; i < 5 && i < mloginevent.getResult().getUsers().size(); i++) {
			SimilarJidInfo sinfo=	(SimilarJidInfo) mloginevent.getResult().getUsers().get(i);
			SimilarDiscoverItem discoverItem=new SimilarDiscoverItem(sinfo,getActivity());
			similar_discover.addItemView(discoverItem);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The containers are told apart by 0 for news and 1 for similar users. onCreateView has
		// already assigned both fields, so neither is null here.
		news_discover.setOnclickMore(0, getActivity());
		similar_discover.setOnclickMore(1, getActivity());

	}

}
