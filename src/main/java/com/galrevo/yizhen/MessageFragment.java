/*
 * Shows the recent-contacts list under a header that holds a search box and two entry rows, and
 * keeps that list in step with the message store. requery or search loads recentContactList and
 * hands it to the adapter. Item clicks index into that same list, offset by one for the header. A
 * ContentObserver registered in onActivityCreated and removed in onDestroyView calls requery
 * whenever RecentContactDao's URI changes. Clicking a friend opens a chat, other contacts open a
 * detail fragment, and a long press offers deletion.
 */
package com.galrevo.yizhen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevo.yizhen.adapter.RecentContactAdapter;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.dao.RecentContact;
import com.galrevo.yizhen.dao.RecentContactDao;
import com.galrevo.yizhen.friends.ChatRoomsActivity;
import com.galrevo.yizhen.interf.SearchListener;
import com.galrevo.yizhen.message.PersonDetailFragment;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.view.EditTextWithDel;
import com.galrevo.yizhen.view.pullrefreshview.InviLoadPTRL;
import com.galrevo.yizhen.xmpp.Constants;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

public class MessageFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SearchListener, AdapterView.OnItemLongClickListener {

	private InviLoadPTRL fragment_contacts_listview;

	RelativeLayout rlZixun;
	RelativeLayout rlTest;
	private View headview;
	private TextView title;
	public EditTextWithDel search;
	private XMPPConnection conn;
	private ImApp app;

	private TextView groupNewSms;
	private ImageView friendIndicator;

	static {

		try {

			// Loading these Smack classes by name runs their static initializers when this
			// fragment class is first loaded; a failure is only printed, not rethrown.
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
			// 加载MultiUserChat
			Class.forName("org.jivesoftware.smackx.muc.MultiUserChat");
			// 加载ServiceDiscoveryManager
			Class.forName("org.jivesoftware.smackx.ServiceDiscoveryManager");

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View header = View.inflate(getActivity(), R.layout.fragment_message,
				null);
		fragment_contacts_listview = (InviLoadPTRL) header
				.findViewById(R.id.listview);
		title = (TextView) header.findViewById(R.id.current_activity_text);
		title.setText("消息");
		fragment_contacts_listview.getRefreshableView()
				.setOnItemClickListener(this);
		fragment_contacts_listview.getRefreshableView()
				.setOnItemLongClickListener(this);
		headview = View.inflate(ImApp.getContext(), R.layout.head_message,
				null);
		// The header is added here, before setAdapter in onActivityCreated, so it takes position 0
		// and every contact row sits one position above its index in recentContactList.
		fragment_contacts_listview.getRefreshableView()
				.addHeaderView(headview);
		rlZixun = (RelativeLayout) headview
				.findViewById(R.id.fragment_message_infos2);
		rlZixun.setOnClickListener(this);
		groupNewSms = (TextView) headview.findViewById(R.id.groupNewSms);
		friendIndicator = (ImageView) headview
				.findViewById(R.id.friendIndicator);
		rlTest = (RelativeLayout) headview
				.findViewById(R.id.fragment_message_infos);
		rlTest.setOnClickListener(this);
		return header;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化搜索
		search = UtilTools.initSearch((EditTextWithDel) headview
				.findViewById(R.id.search),
				"搜索最近联系人", getActivity(),
				(Button) headview.findViewById(R.id.cancelButton), this);
		app = (ImApp) getActivity().getApplication();

		// adapter and app exist only from here on; onResume, which calls requery, comes after this
		// in the fragment lifecycle.
		adapter = new RecentContactAdapter(getActivity(), app);
		fragment_contacts_listview.getRefreshableView()
				.setAdapter(adapter);
		this.getActivity()
				.getContentResolver()
				.registerContentObserver(
						Uri.parse("content://"
								+ RecentContactDao.class.getName()), true,
						observer);
	}

	@Override
	public void onStop() {
		UtilTools.setEditPadding(getActivity(), search);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		getActivity().getContentResolver().unregisterContentObserver(observer);
		super.onDestroyView();
	}

	private RecentContactAdapter adapter;

	/**
	 * The Handler is created on the thread that constructs the fragment, so both onChange
	 * overloads are delivered through that thread's Looper before the list is reloaded.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			requery();
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			requery();
		}

	};

	private List<RecentContact> recentContactList = new ArrayList<RecentContact>();

	/**
	 * Replaces the shown list with every recent contact; while ImApp.myAccount is null it does
	 * nothing, leaving the previous list and the adapter untouched.
	 */
	public void requery() {
		if (ImApp.myAccount != null) {
			recentContactList = ImApp.messagedao.findAllRecentContact();
			adapter.setList(recentContactList);
			adapter.notifyDataSetChanged();
		}
	}

	public void groupsmsRequery() {
		// Counts unread group messages and toggles the indicator with raw visibility values: 0 is
		// View.VISIBLE and 8 is View.GONE. With a count of 3 the text reads "[3个群有新消息]".
		int groupSmsNum = ImApp.messagedao.findUnreadMessage(null, 1);
		friendIndicator.setVisibility(groupSmsNum > 0 ? 0 : 8);
		if (groupSmsNum > 0) {
			groupNewSms.setText("[" + groupSmsNum + "个群有新消息]");
		} else {
			groupNewSms.setText("找到属于自己的战友圈子");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped while the search box has text, so resuming keeps the filtered list instead of
		// resetting it to all contacts.
		if (TextUtils.isEmpty(search.getText())) {
			requery();
		}
		if (groupNewSms != null && ImApp.myAccount != null) {
			groupsmsRequery();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.fragment_message_infos:
			intent = new Intent(getActivity(), ChatRoomsActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_message_infos2:
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Position 0 is the header view; contact rows map to index position - 1, so position 3
		// shows recentContactList.get(2).
		if (position < 1) {
			return;
		}
		Bundle bundle = new Bundle();
		RecentContact contact = recentContactList.get(position - 1);
		if (contact.getFriendStatus() == Constants.ISFRIEND
				|| contact.getFriendStatus() == Constants.SUBSCRIBED) {
			bundle.putInt("type", 0);
			// The profile comes from the ImApp.personlist cache; when it is absent the bundle
			// briefly holds null, and the chat starts only after the profile request for this jid
			// succeeds.
			final JidInfos person = ImApp.personlist.get(contact.getJid());
			bundle.putSerializable("person", person);
			if (person == null) {
				new BGTask(false, null, "v2/user/jid/" + contact.getJid(),
						null, null) {
					public void onSuccess(APIFunction api, Object resObj) {
						super.onSuccess(api, resObj);
						JidInfos pson = UtilTools.objToJidInfos(resObj,
								ImApp.messagedao);
						bundle.putSerializable("person", pson);
						UtilTools.startChatActivity(bundle, getActivity());
					}
				}.execute();
			} else {
				UtilTools.startChatActivity(bundle, getActivity());
			}
			// Runs at once, without waiting for the background profile request.
			ImApp.messagedao.updateUnreadMessage(contact.getJid());
		} else {
			// Contacts with any other status are mapped to an index and opened as a
			// PersonDetailFragment inside mainContainer instead of a chat.
			int status = UtilTools.getPersonalIndexByStatus(contact
					.getFriendStatus());
			UtilTools.changeFragment(R.id.mainContainer, getActivity(),
					new PersonDetailFragment(contact.getJid(), status, 0), true);
		}
	}

	@Override
	public void search() {
		// Filters by the trimmed search text and replaces recentContactList, so clicks during a
		// search index into the filtered results.
		recentContactList = ImApp.messagedao.findRecentContactByName(
				search.getText().toString().trim());
		adapter.setList(recentContactList);
	}

	@Override
	public void cancel() {
		// Clearing the search restores the full list.
		requery();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// The header row is ignored; returning false leaves that long press unconsumed.
		if (position < 1) {
			return false;
		}
		final RecentContact contact = recentContactList.get(position - 1);
		// The captured contact is deleted only if the user confirms with the yes button.
		new AlertDialog.Builder(getActivity()).setMessage("将要刪除该聊天记录，是否继续？")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								ImApp.messagedao.deleteRecentContact(contact);
							}
						}).setNegativeButton(android.R.string.no, null).show();
		view.setBackgroundResource(android.R.color.transparent);

		// Returning true consumes the long press, so the list does not also deliver an onItemClick
		// for it.
		return true;
	}
}
