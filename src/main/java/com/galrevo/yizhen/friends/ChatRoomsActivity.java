/*
 * Lists the group chats stored locally, under a search header. requery loads every room from the
 * message dao into the adapter, creating the adapter on first use. It runs on resume when the
 * search box is empty, when a search is cancelled, and whenever the content observer sees a change
 * under the URI built from the ChatRoomDao class name. search swaps in the rooms whose name
 * matches the trimmed text. Tapping a row opens the chat for that room and marks its messages
 * read.
 */
package com.galrevo.yizhen.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.adapter.ChatRoomAdapter;
import com.galrevo.yizhen.dao.ChatRoom;
import com.galrevo.yizhen.dao.ChatRoomDao;
import com.galrevo.yizhen.interf.SearchListener;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.view.EditTextWithDel;
import com.galrevo.yizhen.view.pullrefreshview.InviLoadPTRL;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomsActivity extends Activity implements AdapterView.OnItemClickListener, SearchListener,View.OnClickListener {
	private List<ChatRoom> chatRoomlist = new ArrayList<ChatRoom>();
	private ChatRoomAdapter adapter;
	private TextView title;
	private LinearLayout backButton;
	private Button detail;
	private ImApp app;
	private EditTextWithDel search;
	private InviLoadPTRL ptrlv;
	/**
	 * The Handler is made while the activity is constructed on the main thread, so onChange runs
	 * there and may touch views.
	 */
	private ContentObserver observer=new ContentObserver(new Handler()) {
		
		@Override
		public void onChange(boolean selfChange) {
            // Both overloads requery, so platforms that call either form behave the same.
            requery();
		}
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			requery();
		}
	};
	
	private ImageView no_doc;
	String[] groupmember;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_rooms);

		ptrlv = (InviLoadPTRL) findViewById(R.id.listview);
		View headView = View.inflate(getApplicationContext(), R.layout.head_search, null);
		search = UtilTools.initSearch((EditTextWithDel) headView.findViewById(R.id.search), "搜索群", this, (Button) headView.findViewById(R.id.cancelButton),
				this);

		// The header is added before any adapter is set, which older ListView versions require.
		ptrlv.getRefreshableView().addHeaderView(headView);
		ptrlv.getRefreshableView().setAdapter(adapter);

		ptrlv.getRefreshableView().setOnItemClickListener(this);

		title = (TextView) findViewById(R.id.current_activity_text);
		title.setText("群聊");
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		detail = (Button) findViewById(R.id.button_submit);
		detail.setVisibility(View.GONE);

		ptrlv.getRefreshableView().setOnItemClickListener(this);
		no_doc = (ImageView) findViewById(R.id.no_doc);

		app = (ImApp) getApplication();
		getActionBar().hide();

		// notifyForDescendants is true, so changes to URIs below this one also trigger a requery.
		getContentResolver().registerContentObserver(Uri.parse("content://" +ChatRoomDao.class.getName()),true,observer);

	}

	@Override
	protected void onDestroy() {
		// The observer is unregistered before teardown, so it stops calling requery on a destroyed
		// activity.
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When a search term is present the filtered list is kept rather than reloaded.
		if(TextUtils.isEmpty(search.getText())){
			requery();
		}
	}
	
	@SuppressLint("NewApi")
	private void requery(){
		// Without an account the list is left as it is and only the empty-state image shows.
		if (null == ImApp.myAccount) {
			Toast.makeText(ImApp.getContext(), "无网络", Toast.LENGTH_SHORT).show();
			no_doc.setVisibility(View.VISIBLE);
		} else {
			no_doc.setVisibility(View.GONE);
			chatRoomlist = ImApp.messagedao.findAllChatRoom();
			if (adapter == null) {
				adapter = new ChatRoomAdapter(this);
				ptrlv.getRefreshableView().setAdapter(adapter);
			}
			adapter.setData(chatRoomlist);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Position 0 is the search header, so a tap on position 1 is the first room.
		ChatRoom room = chatRoomlist.get(arg2 - 1);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putSerializable("room", room);
		UtilTools.startChatActivity(bundle, this);

		// Unread messages are cleared after the chat screen is launched.
		ImApp.messagedao.updateUnreadMessage(room.getJid());
	}

	// 标题栏的监听事件
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void search() {
		chatRoomlist = ImApp.messagedao.findChatRoomByName(search.getText().toString().trim());
		if (chatRoomlist.size() == 0) {
			Toast.makeText(this, "无此群", Toast.LENGTH_SHORT).show();
		}
		// search can run before any requery has built the adapter; the list is then kept but not
		// shown.
		if (adapter != null) {
			adapter.setData(chatRoomlist);
		}
	}

	@Override
	public void cancel() {
		requery();
	}

}
