package com.galrevo.yizhen.fragment.discover;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.adapter.AddFriendsAdapter;
import com.galrevo.yizhen.client.entity.SimilarJidInfo;
import com.galrevo.yizhen.client.entity.SimilarJidInfoList;
import com.galrevo.yizhen.event.RecieveResultEvent;
import com.galrevo.yizhen.util.DiscoverUtil;
import com.galrevo.yizhen.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

/**
 * 推荐好友：与我病情相似的用户，相似度高的在前；每行可以去加好友（见 DiscoverUtil）。
 */
public class AddSimilarFriendsFragment extends ListFragment implements View.OnClickListener {

	/** Tag of the result event of DiscoverUtil.loadSimilar; must match the @Subcriber below. */
	private static final String TAG_SIMILAR = "addSimilarFriends";

	private AddFriendsAdapter adapter;
	private TextView emptyText;
	private List<SimilarJidInfo> friendsArray = new ArrayList<SimilarJidInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_add_similar_friends, container, false);
		LinearLayout back = (LinearLayout) v.findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		TextView title = (TextView) v.findViewById(R.id.current_activity_text);
		title.setText("推荐好友");
		emptyText = (TextView) v.findViewById(android.R.id.empty);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new AddFriendsAdapter(getActivity(), friendsArray);
		setListAdapter(adapter);
		EventBus.getDefault().register(this);
		DiscoverUtil.loadSimilar(TAG_SIMILAR);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Subcriber(tag = TAG_SIMILAR)
	public void updateSimilar(RecieveResultEvent<SimilarJidInfoList> event) {
		if (adapter == null || getActivity() == null) {
			return;
		}
		friendsArray.clear();
		if (event != null && event.getResult() != null
				&& event.getResult().getUsers() != null) {
			friendsArray.addAll(event.getResult().getUsers());
			UtilTools.JidListSortBySimilarity(friendsArray);
		}
		if (friendsArray.isEmpty()) {
			emptyText.setText("暂时没有找到与你相似的病友");
		}
		adapter.setList(friendsArray);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			UtilTools.stopFragment(getActivity(), this);
			break;
		}
	}
}
