/*
 * Shows the signed-in user's contacts grouped into similarity bands, under a header row that opens
 * pending friend validations and shows an indicator when any are waiting. Two content observers
 * are registered in onActivityCreated on URIs built from the DAO class names and removed in
 * onDestroy. They rerun requery or validateRequery whenever those DAOs notify a change, and
 * onResume runs both. requery and search each rebuild the shared contactMap from the message DAO
 * and hand it to the adapter, and cancel returns from search results to the full list.
 * onCreateView must run first because it creates the adapter and headView that the later calls
 * use.
 */
package com.galrevo.yizhen;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.yizhen.adapter.ContactListAdapter;
import com.galrevo.yizhen.dao.Contact;
import com.galrevo.yizhen.dao.ContactDao;
import com.galrevo.yizhen.dao.ValidateContactDao;
import com.galrevo.yizhen.friends.AddFriendsFragment;
import com.galrevo.yizhen.friends.ValidateFriendActivity;
import com.galrevo.yizhen.interf.SearchListener;
import com.galrevo.yizhen.message.PersonDetailFragment;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.view.EditTextWithDel;
import com.galrevo.yizhen.view.ResizeLayout;
import com.galrevo.yizhen.view.pullrefreshview.InviLoadPTRL;
import com.galrevo.yizhen.xmpp.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.RosterEntry;

public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener, SearchListener {
	/**
	 * Shared across instances; requery only reloads while this is 0 or at least the size of
	 * ImApp.buddyList.
	 */
	public static int saveContactCount = 0;
	private View headBar;
	private ResizeLayout layout;
	public EditTextWithDel search;
	private Button searhtext;
	public boolean editFocus;// 搜索框是否获得焦点
	private int height;
	public static boolean isload = false;
	private TextView title;// 标题
	private LinearLayout addButton;
	private InviLoadPTRL ptrlv;
	private ContactListAdapter adapter;
	List<RosterEntry> list = new ArrayList<RosterEntry>();
	private Map<Integer, List<Contact>> contactMap = new HashMap<Integer, List<Contact>>();
	private ImageView friendIndicator;
	private LinearLayout fragment_contacts_infos2;
	private View headView;
	private static Handler handler = new Handler();
	/**
	 * Both onChange overloads are overridden so that either delivery path triggers a reload; the
	 * callbacks run through the static handler.
	 */
	private ContentObserver observer = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			requery();
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			requery();
		}
	};

	private ContentObserver validateObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			validateRequery();
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			validateRequery();
		}
	};

	@Override
	public void onStop() {
		UtilTools.setEditPadding(getActivity(), search);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateView();
	}

	public void updateView() {
		requery();
		validateRequery();
	}

	private void validateRequery() {
		if (ImApp.myAccount != null) {
			friendIndicator.setVisibility(ImApp.messagedao.getSubscribeFriendsCount() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	private void requery() {
		// Skipped when no account is signed in, and when saveContactCount is positive yet below
		// the buddy list size.
		if (ImApp.myAccount != null && (saveContactCount >= ImApp.buddyList.size() || saveContactCount == 0)) {
			contactMap.clear();
			int[] arry = Constants.similarityArry;
			// Consecutive entries form band bounds, and each non-empty band is keyed by its upper
			// bound: for an array {0, 30, 60, 100} it queries (0,30), (30,60) and (60,100) and may
			// store keys 30, 60 and 100.
			for (int i = 1; i < arry.length; i++) {
				List<Contact> contactlist = ImApp.messagedao.findContactBySimilarity(arry[i - 1], arry[i]);
				Log.e("+++", new StringBuilder(String.valueOf(contactlist.size())).toString());
				if (contactlist.size() > 0)
					contactMap.put(arry[i], contactlist);
			}
			Log.e("+++", new StringBuilder(String.valueOf(contactMap.size())).toString());
			adapter.setList(contactMap);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with the application context rather than the supplied inflater, and not
		// attached to container.
		View view = View.inflate(ImApp.getContext(), R.layout.fragment_topics, null);
		headBar = view.findViewById(R.id.headBar);
		ptrlv = (InviLoadPTRL) view.findViewById(R.id.listview);
		title = (TextView) view.findViewById(R.id.current_activity_text);
		title.setText("联系人");
		addButton = ((LinearLayout) view.findViewById(R.id.button_submit));
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(this);
		adapter = new ContactListAdapter(ImApp.getContext());
		headView = View.inflate(ImApp.getContext(), R.layout.head_contactfrag, null);
		// The header holds the search box and the validation row, and it shifts every list
		// position by one.
		ptrlv.getRefreshableView().addHeaderView(headView);
		ptrlv.getRefreshableView().setAdapter(adapter);
		ptrlv.getRefreshableView().setOnItemClickListener(this);
		friendIndicator = ((ImageView) headView.findViewById(R.id.friendIndicator));
		fragment_contacts_infos2 = ((LinearLayout) headView.findViewById(R.id.fragment_contacts_infos2));
		fragment_contacts_infos2.setOnClickListener(this);
		return view;
	}

	int width;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		search = UtilTools.initSearch((EditTextWithDel) headView.findViewById(R.id.search), "搜索联系人", getActivity(), (Button) headView.findViewById(R.id.cancelButton), this);
		// Half the screen width less 100 px, used as the search box's left padding when not
		// searching; a 1080 px display gives 440.
		width = (getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2) - 100;
		getActivity().getContentResolver().registerContentObserver(Uri.parse("content://" + ContactDao.class.getName()), true, observer);
		getActivity().getContentResolver().registerContentObserver(Uri.parse("content://" + ValidateContactDao.class.getName()), true, validateObserver);
	}

	@Override
	public void onDestroy() {
		getActivity().getContentResolver().unregisterContentObserver(observer);
		getActivity().getContentResolver().unregisterContentObserver(validateObserver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header view, hence the minus one; only rows whose type is 1 are opened
		// as contacts, and other types are ignored.
		if (adapter.getType(position - 1) == 1) {
			Contact contact = (Contact) adapter.getItem(position - 1);
			int index = UtilTools.getPersonalIndexByStatus(contact.getFriendStatus());
			UtilTools.setEditPadding(getActivity(), search);
			UtilTools.changeFragment(R.id.mainContainer, getActivity(), new PersonDetailFragment(contact.getJid(), index, 0), true);
			ImApp.messagedao.updateUnreadMessage(contact.getJid());

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_submit:
			UtilTools.setEditPadding(getActivity(), search);
			UtilTools.changeFragment(R.id.mainContainer, getActivity(), new AddFriendsFragment(), true);
			break;
		case R.id.fragment_contacts_infos2:
			Intent intent = new Intent(getActivity(), ValidateFriendActivity.class);
			getActivity().startActivity(intent);
			break;
		// Leaves search mode: slides the bar back and empties the box.
		case R.id.searchtext:
			showTextAnim(false);
			search.setText("");
			break;
		}
	}

	public void showTextAnim(final boolean issearch) {
		height = headBar.getHeight();
		// Entering search moves the layout up by the head bar height (0 to -height); leaving moves
		// it from -height back to 0.
		TranslateAnimation animation = new TranslateAnimation(0, 0, issearch ? 0 : -height, issearch ? -height : 0);
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// fillAfter only keeps the drawn position, so the animation is cleared and the
				// layout's real bounds are shifted by the same height, e.g. a height of 120 moves
				// top and bottom up 120 when searching.
				layout.clearAnimation();
				layout.layout(layout.getLeft(), issearch ? layout.getTop() - height : layout.getTop() + height, layout.getRight(), issearch ? layout.getBottom() - height : layout.getBottom() + height);
				// Searching narrows the left padding to 10; otherwise it goes back to width.
				search.setPadding(issearch ? 10 : width, 0, 10, 0);
				if (issearch)
					searhtext.setVisibility(View.VISIBLE);
				else
					searhtext.setVisibility(View.GONE);
			}
		});
		layout.startAnimation(animation);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.search:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			default:
				break;
			}
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only records focus in the public editFocus flag; nothing in this class acts on it.
		this.editFocus = hasFocus;
	}

	@Override
	public void search() {
		// Reuses the bands from requery but filters by the trimmed search text, replacing whatever
		// contactMap held.
		contactMap.clear();
		int[] arry = Constants.similarityArry;
		for (int i = 1; i < arry.length; i++) {
			List<Contact> contactlist = ImApp.messagedao.findContactByName(search.getText().toString().trim(), arry[i - 1], arry[i]);
			if (contactlist.size() > 0)
				contactMap.put(arry[i], contactlist);
		}
		adapter.setList(contactMap);
	}

	@Override
	public void cancel() {
		// Restores the unfiltered banded list, still subject to requery's account and count
		// checks.
		requery();
	}

}
