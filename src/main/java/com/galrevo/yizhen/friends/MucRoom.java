/*
 * Shows a group's details and member avatars. The ChatRoom comes from the intent extra "room". The
 * room is reloaded from the dao to fill in the name, id, description and picture. Members appear
 * in a ViewPager of four-column grids, one RoomMemberAdapter per page, kept in map by page index.
 * Each fetched profile is appended to the shared members list and pushed to every page. A tap maps
 * its page and cell to an index in members. The arrow moves to the next page, and the member row
 * opens MembershipActivity.
 */
package com.galrevo.yizhen.friends;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.adapter.FacePageAdeapter;
import com.galrevo.yizhen.adapter.RoomMemberAdapter;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.dao.ChatRoom;
import com.galrevo.yizhen.message.PersonDetailFragment;
import com.galrevo.yizhen.util.CircleImageView;
import com.galrevo.yizhen.util.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class MucRoom extends FragmentActivity implements View.OnClickListener{
	ViewPager membersList;
	List<String> memberimg;
	private String[] groupmember;
	TextView tv_group_name ;
	TextView tv_group_id ;
	CircleImageView sciv_image ;
	TextView tv_group_description ;
	ImageView iv_goin;
	ImApp app;
	XMPPConnection con;
	ListView chatsList;
	EditText content;

	public LinearLayout backButton;
	TextView current_activity_text;
	private Button detail;

	private ChatRoom room;
	private String tag="MUCRoom";
	public LinearLayout member;

	MultiUserChat muc;


	List<JidInfos> members=new ArrayList<JidInfos>();
	private int pageNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();

		room=(ChatRoom) getIntent().getSerializableExtra("room");
		app= (ImApp) getApplication();
		setContentView(R.layout.activity_group_detail);
		// Pages hold CHATROOMMEMNUM members each. Rounded up, so 10 members at 8 per page
		// gives 2.
		pageNum=(room.getMemberNum()+ImApp.CHATROOMMEMNUM-1)/ImApp.CHATROOMMEMNUM;
		 con=ImApp.longConnection;
		current_activity_text = (TextView) findViewById(R.id.current_activity_text);
		membersList = (ViewPager)findViewById(R.id.vp_picture);
		
		backButton=(LinearLayout)findViewById(R.id.btn_back);
		 detail=(Button)findViewById(R.id.button_submit);
		 detail.setVisibility(View.GONE);
		 backButton.setOnClickListener(this);
		 member=(LinearLayout)findViewById(R.id.member);
		 member.setOnClickListener(this);
		 tv_group_name=(TextView)findViewById(R.id.tv_group_name);
		 tv_group_id=(TextView)findViewById(R.id.tv_group_id);
		 sciv_image=(CircleImageView)findViewById(R.id.sciv_image);
		 tv_group_description=(TextView)findViewById(R.id.tv_group_description);
		 iv_goin=(ImageView)findViewById(R.id.iv_goin);
		 iv_goin.setOnClickListener(this);
		 initData();
		 
	}
	private void initRoomMemberPage(){
		// When pageNum is 0 the pager gets an adapter with no pages.
		List<View> lv=new ArrayList<View>();
		for(int i=0;i<pageNum;i++){
			lv.add(getGridView(i));
		}
		FacePageAdeapter mfacePageAdeapter=new FacePageAdeapter(lv);
		// 设置适配器
		membersList.setAdapter(mfacePageAdeapter);
		 // mCurrentPage is only ever 0, so the pager opens on the first page.
		 membersList.setCurrentItem(mCurrentPage);
		 mfacePageAdeapter.notifyDataSetChanged();
	}

    /**
     * Move events are consumed by the grid itself, while down and up still pass, so item clicks
     * keep working.
     */
    private View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }
	private int mCurrentPage=0;
	private GridView getGridView(int i) {
		 // 新建一个GridView控件
        GridView gv = new GridView(this);
        gv.setNumColumns(4);

        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        // A cache colour hint of 0 keeps scrolling from painting a solid background behind the
        // cells.
        gv.setCacheColorHint(0);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        gv.setGravity(Gravity.CENTER);
        // 设置适配器
        RoomMemberAdapter ga= new RoomMemberAdapter(this,i);
        // The adapter is kept by page index so that later profile arrivals can reach this page.
        map.put(i, ga);
        gv.setAdapter(ga);
        // 触摸与点击事件
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	// Global member index is page times page size plus the cell position. If
            	// CHATROOMMEMNUM were 8, cell 3 on page 1 would give 11. The size check ignores
            	// cells past the profiles fetched so far.
            	int count=membersList.getCurrentItem()*ImApp.CHATROOMMEMNUM+arg2;
                if(count < members.size()){
                	JidInfos contact = members.get(count);
                    // The detail fragment goes into containerflg with 3 as its second argument.
                    UtilTools.changeFragment(R.id.containerflg,MucRoom.this,new PersonDetailFragment(contact.getJid() ,  3, 0),true);
                }
            }
        });
		
		return gv;
	}
	private Map<Integer,RoomMemberAdapter> map=new HashMap<Integer,RoomMemberAdapter>();

	private void initData(){
		 // The intent's jid is kept before room is replaced by the dao copy; both the displayed id
		 // and the chat lookup use it.
		 String no = room.getJid();
		 room=ImApp.messagedao.findChatRoom(room.getJid());
		 tv_group_name.setText(room.getNickname());
		 tv_group_id.setText(no);
		 tv_group_description.setText(room.getIntroduction());
		 sciv_image.setImageResource(room .getPicture());

		current_activity_text.setText("群信息");
		// The pages get the room's members as each one's profile arrives, in completion order.
		initRoomMemberPage();
		muc = app.getMuc(no);
		// One profile request is sent per member jid; replies may arrive in any order.
		memberimg = ImApp.imservice.getMUCMembers(muc);
		for (int i = 0; i < memberimg.size(); i++) {
			new BGTask(false,null,"v2/user/jid/"+memberimg.get(i),null,null){

				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					JidInfos contact=UtilTools.objToJidInfos(resObj, ImApp.messagedao);
					// Replies with an empty jid are skipped, and failed requests add nothing.
					if(!contact.getJid().isEmpty()){
						members.add(contact);
						// Each page adapter is handed the whole shared list, not a slice of it.
						for (RoomMemberAdapter page : map.values()) {
							page.setList(members);
						}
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
		case R.id.iv_goin:
			// ViewPager clamps the index, so pressing on the last page leaves it in place.
			membersList.setCurrentItem(membersList.getCurrentItem()+1);
			break;
			
		case R.id.member: {
			Intent intent = new Intent(this, MembershipActivity.class);
			// Passed under "jid", the key MembershipActivity reads.
			intent.putExtra("jid", room.getJid());
			startActivity(intent);
			break;
		}

		
		default:
			break;
		}
	}
	
}
