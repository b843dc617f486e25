/*
 * Shows the members of one group chat. The room jid comes from the intent extra "jid" and selects
 * the MultiUserChat held by the application. The room's member jids, followed by the fixed ids in
 * the groupVisitorid resource array, each get their own background profile lookup. Each lookup
 * that returns a non-empty jid caches the profile and appends it to the list, so rows appear in
 * the order replies arrive. Tapping a row opens that person's detail fragment in mainContainer.
 */
package com.galrevo.yizhen.friends;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.adapter.AddFriendsAdapter;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.client.entity.SimilarJidInfo;
import com.galrevo.yizhen.message.PersonDetailFragment;
import com.galrevo.yizhen.util.UtilTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class MembershipActivity extends FragmentActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
private ListView list;
private AddFriendsAdapter adapter;
private TextView current_activity_text;
private LinearLayout btn_back;
private Button button_submit;
private List<SimilarJidInfo> friendsArray = new ArrayList<SimilarJidInfo>();
List<String> memberimg;
MultiUserChat muc;
private ImApp app;

private String roomjid;//房间id
private String[] groupmember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_membership);
		app = (ImApp) getApplication();
		roomjid = getIntent().getStringExtra("jid");
		//群成员列表数据
		muc = app.getMuc(roomjid);
		list = (ListView) findViewById(R.id.membership);
		adapter = new AddFriendsAdapter(this, friendsArray);
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		button_submit = (Button) findViewById(R.id.button_submit);
		button_submit.setVisibility(View.GONE);
		list.setAdapter(adapter);
		current_activity_text = (TextView) findViewById(R.id.current_activity_text);
		current_activity_text.setText("成员列表");
		list.setOnItemClickListener(this);
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	
		// The list has no header, so the position indexes friendsArray directly.
		SimilarJidInfo person = friendsArray.get(position);
		// The contact's stored status goes to the detail fragment as is.
		int index = ImApp.messagedao.findContactStatus(person.getJid());
		UtilTools.changeFragment(R.id.mainContainer,this,new PersonDetailFragment(person.getJid() ,index , 0),true);
	}
	private void initData() {
		groupmember = this.getResources().getStringArray(R.array.groupVisitorid);
		memberimg = ImApp.imservice.getMUCMembers(muc);
		// The resource ids are appended after the room's members, so they are looked up too.
		memberimg.addAll(Arrays.asList(groupmember));
		for (int i = 0; i < memberimg.size(); i++) {
			new BGTask(false,null,"v2/user/jid/"+memberimg.get(i),null,null){

				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					JidInfos contact=UtilTools.objToJidInfos(resObj, ImApp.messagedao);
					String jid=contact.getJid();
					// Replies that give an empty jid are dropped; failed lookups add nothing,
					// since there is no onFail.
					if(!jid.isEmpty()){
						ImApp.personlist.put(jid, contact);
						friendsArray.add(UtilTools.jidinfoToSimilarInfo(contact));
						adapter.notifyDataSetChanged();
					}
				}} .execute();
			}
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}	
	
}
