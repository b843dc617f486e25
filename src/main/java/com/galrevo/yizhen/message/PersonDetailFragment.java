/*
 * Shows a user's profile for a jid inside the host activity's fragment container: avatar, name,
 * gender, age, city, signature, similarity, the last message from that user, and chips for
 * medicines and diseases. The profile is taken from ImApp.personlist when cached, otherwise from
 * the v2/user/jid request, and a cached profile is refreshed by the same request. source decides
 * the bottom button's label and what a click on it does, and the roster callbacks rewrite source
 * and the buttons when the friendship changes. The presence listener is registered once a profile
 * exists and removed in onDestroy.
 */
package com.galrevo.yizhen.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.ContactsFragment;
import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.entity.DisHistoryItem;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.client.entity.MedicineInfo;
import com.galrevo.yizhen.dao.Sms;
import com.galrevo.yizhen.friends.ValidateFriendActivity;
import com.galrevo.yizhen.friends.ValidateMsgFragment;
import com.galrevo.yizhen.interf.PresenceListener;
import com.galrevo.yizhen.myltr.YizhenMedBigTableActivity;
import com.galrevo.yizhen.util.CircleImageView;
import com.galrevo.yizhen.util.FlowLayout;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.xmpp.Constants;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人详情Acticity
 * 
 */
public class PersonDetailFragment extends Fragment implements View.OnClickListener, PresenceListener {
	private CircleImageView head;
	private TextView tvName;
	private TextView tvGender;
	private TextView title;
	private LinearLayout backButton;
	private TextView tvAge;
	private TextView tvCity;
	private TextView tvSim;
	private TextView tvSign;
	private Button detail;
	private TextView tvVerifyfriendMessage;
	private Button btnAdd;
	private LinearLayout llInfoGranted;
	private RelativeLayout rlResult;
	/**
	 * Whether the result row may open the big table for this person's jid; set in initData from
	 * ltrPrivacySetting.
	 */
	private Boolean lrcPrivacy = false;
	
	//课题频谱
	private FlowLayout medListView;
	private FlowLayout disListView;
	List<MedicineInfo> medList=new ArrayList<MedicineInfo>();
	List<DisHistoryItem> disList=new ArrayList<DisHistoryItem>();

	private LinearLayout medlist,dislist;

	private Activity activity;
	private ImApp app;
	
	/**
	 * Null until the cache lookup or the request yields a profile; onDestroy checks it before
	 * unregistering.
	 */
	private JidInfos person;
	/**
	 * Chooses the buttons in initBottomButton and the btn_add branch in onClick; stays -1 when the
	 * no-argument constructor is used and no state was saved.
	 */
	private int source=-1;
	private boolean medPrivacy=false,disPrivacy=false;

	public PersonDetailFragment(){

	}
	
	/**
	 * These values are held in fields and in the saved state, from which a recreated fragment
	 * takes them back.
	 */
	public PersonDetailFragment(String jid,int source,int chatType){
		this.jid=jid;
		this.source=source;
		this.chatType=chatType;
	}

	private int resId;
	private String jid;
	private int chatType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paired with the removal in onDestroy.
		UtilTools.addFragListToChatActivity(this, getActivity());
		View v = inflater.inflate(R.layout.activity_personaldetail, null);	
		resId = container.getId(); // the settings and request screens open in the same container
		v.setOnClickListener(this);
		
		head = (CircleImageView) v.findViewById(R.id.sciv_image);
		tvName = (TextView) v.findViewById(R.id.tv_name);
		tvGender = (TextView) v.findViewById(R.id.tv_gender);
		title = (TextView) v.findViewById(R.id.current_activity_text);
		title.setText("个人详情");
		backButton = (LinearLayout) v.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		tvAge = (TextView) v.findViewById(R.id.tv_age);
		tvCity = (TextView) v.findViewById(R.id.tv_city);
		tvSim = (TextView) v.findViewById(R.id.tv_sim);
		tvSign = (TextView) v.findViewById(R.id.tv_sign);
		detail = (Button) v.findViewById(R.id.button_submit);
		detail.setText("...");		
		detail.setOnClickListener(this);
		tvVerifyfriendMessage = (TextView) v.findViewById(R.id.tv_addfriend_message);
		btnAdd = (Button) v.findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);	
		llInfoGranted = (LinearLayout) v.findViewById(R.id.ll_info_granted);
		rlResult = (RelativeLayout) v.findViewById(R.id.rl_result);
		rlResult.setOnClickListener(this);
		
		//课题频谱
		medListView = (FlowLayout) v.findViewById(R.id.fl_med_list);
		disListView = (FlowLayout) v.findViewById(R.id.fl_dis_list);
		
		medlist=(LinearLayout) v.findViewById(R.id.medlist);
		dislist=(LinearLayout) v.findViewById(R.id.dislist);

		return v;
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("jid", jid);
		outState.putInt("source", source);
		outState.putInt("chatType", chatType);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A recreated fragment comes through the no-argument constructor with default fields, so
		// jid, source and chatType are read back from what onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			jid = savedInstanceState.getString("jid");
			source = savedInstanceState.getInt("source");
			chatType = savedInstanceState.getInt("chatType");
		}
		activity = getActivity();
		app = (ImApp) getActivity().getApplication();
		// The host is flagged while this fragment is shown; the accept branch of btn_add clears
		// the flag.
		if( activity instanceof ValidateFriendActivity)
			((ValidateFriendActivity) activity).isfrag=true;

		// A cached profile is drawn at once and then refreshed; otherwise nothing is drawn until
		// the request answers.
		person = ImApp.personlist.get(jid);
		if(person==null){
			new BGTask(false, null, "v2/user/jid/"+jid, null, null){
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					if (!isAdded()) // left, or recreated, before the answer came
						return;
					person = UtilTools.objToJidInfos(resObj, ImApp.messagedao);
					// initDataView rather than initData, so the buttons are set and the presence
					// listener is registered for the fetched profile.
					initDataView();
				}
				@Override
				public void onFail(APIFunction api, String errMsg) {
					super.onFail(api, errMsg);
					// With no profile the screen cannot be filled, so it is closed.
					Toast.makeText(ImApp.getContext(), "获取刷新用户信息失败", Toast.LENGTH_SHORT).show();
					if (isAdded())
						UtilTools.stopFragment(getActivity(),PersonDetailFragment.this);
		        }
			}.execute();
		}else{
			initDataView();
			new BGTask(false, null, "v2/user/jid/"+jid, null, null){
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					if (!isAdded())
						return;
					person = UtilTools.objToJidInfos(resObj, ImApp.messagedao);
					// Only initData, since initDataView already ran for the cached profile; the
					// buttons and the listener stay as they were.
					initData();
				}
			}.execute();			
		}
	}
	
	/**
	 * Buttons first, then data: initData sets btnAdd's visibility last, by whether the profile is
	 * one's own.
	 */
	private void initDataView() {
		initBottomButton();
		initData();
		ImApp.imservice.addPresenceReceiverListener(this, person.getJid());
	}
	

	@Override
	public void onDestroy() {
		if (person != null) {
			ImApp.imservice.removePresenceReceiverListener(this, person.getJid());
		}
		UtilTools.removeFragListFromChatActivity(this, getActivity());
		super.onDestroy();
	}

	private void initData() {
		// Fills every view from person; it runs again after each refresh, so each step must be
		// repeatable.
		Glide.with(ImApp.getContext()).load(APIManager.getAvatarURL(person.getPicture())).into(head);  	
		tvName.setText(person.getUsername());
		// 0 shows 男, any other value 女.
		tvGender.setText((person.getGender() == 0) ? "男" : "女");
		// Age becomes a string first, because TextView.setText(int) would treat the number as a
		// resource id.
		tvAge.setText(person.getAge()+"");
		tvCity.setText(person.getAddress());
		tvSign.setText(person.getIntroduction());	
		tvSim.setText(person.similarity+"%");
		
		Sms sms = ImApp.messagedao.findLastSmsBySessionId(person.getJid());
		// The last stored message of the session with this jid serves as the friend-request text;
		// empty when there is none.
		tvVerifyfriendMessage.setText(sms==null?"":sms.getBody());
		if(person.jid.equals(ImApp.myAccount)){
			btnAdd.setVisibility(View.GONE);
		}else{
			btnAdd.setVisibility(View.VISIBLE);
		}
		if(person.jid.equals("p22142"))
			detail.setVisibility(View.GONE);
		// 填充课题内容
		medList = person.medicineInfo;
		disList = person.disCurrentInfo;
		// For each setting, 0 shows to everyone, 1 only when friendStatus is ISFRIEND or
		// SUBSCRIBED, 2 only when it is SELF, and any other value hides. For example setting 1
		// with friendStatus SELF gives false.
		medPrivacy = (person.medicinePrivacySetting==0) || (person.medicinePrivacySetting==1 && ( person.friendStatus==Constants.ISFRIEND || person.friendStatus==Constants.SUBSCRIBED ) ) || (person.medicinePrivacySetting==2 && person.friendStatus==Constants.SELF );
		disPrivacy = (person.diseasePrivacySetting==0) || (person.diseasePrivacySetting==1 && ( person.friendStatus==Constants.ISFRIEND || person.friendStatus==Constants.SUBSCRIBED ) ) || (person.diseasePrivacySetting==2 && person.friendStatus==Constants.SELF );
		lrcPrivacy = (person.ltrPrivacySetting==0) || (person.ltrPrivacySetting==1 && ( person.friendStatus==Constants.ISFRIEND || person.friendStatus==Constants.SUBSCRIBED ) ) || (person.ltrPrivacySetting==2 && person.friendStatus==Constants.SELF );

		setMedAndDis();
	}
	
	private void initBottomButton(){
		// Unlisted values, -1 among them, keep the inflated layout.
		switch (source) {
		case -1:			
			break;
		case 0:
			btnAdd.setText("发消息");
			detail.setVisibility(View.VISIBLE);
			break;
		case 1:
			btnAdd.setText("发消息");
			detail.setVisibility(View.VISIBLE);
			llInfoGranted.setVisibility(View.VISIBLE);
			break;
		case 2:
			tvVerifyfriendMessage.setVisibility(View.VISIBLE);
			btnAdd.setText("通过验证");
			detail.setVisibility(View.GONE);
			break;
		// Case 4 falls through into case 3: it also shows the granted section, then takes case 3's
		// label.
		case 4:
			detail.setVisibility(View.GONE);
			llInfoGranted.setVisibility(View.VISIBLE);
		case 3:
			btnAdd.setText("添加为好友");
			detail.setVisibility(View.GONE);
			break;
		case 5:
			tvVerifyfriendMessage.setVisibility(View.GONE);
			btnAdd.setVisibility(View.GONE);
			detail.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void setMedAndDis() {
		// Cleared first because initData runs again after the refresh; without it every chip would
		// appear twice.
		medListView.removeAllViews();
		disListView.removeAllViews();
		// With no items, or when privacy forbids, one 暂无 chip is shown instead, tagged with the
		// whole list.
		if(medList.size()==0 || !medPrivacy)
			medListView.addView(createTextView("暂无",medList));
		else{
			for (MedicineInfo med : medList)
				medListView.addView(createTextView(med.medicineBrandname, med));
		}
		if(disList.size()==0 || !disPrivacy)
			disListView.addView(createTextView("暂无",disList)); 
		else{
			for (DisHistoryItem dis : disList)
				disListView.addView(createTextView(dis.getName(),dis)); 
		}
		disListView.invalidate();
	}
	
	private TextView createTextView(String text, Object tag) {
		// Each chip keeps its item in the tag and sends clicks to onClick; no id is set on it, so
		// the switch there takes the default branch.
		TextView t = new TextView(getActivity());
		t.setTag(tag);
		t.setOnClickListener(this);
		t.setText(text);
		t.setTextSize((float) 14);
		FlowLayout.LayoutParams vlp = new FlowLayout.LayoutParams(28, 22);
		t.setLayoutParams(vlp);
		t.setBackgroundResource(R.drawable.mededit_word_bg);
		return t;
	}

	@Override
	public void onClick(View v) {
		// Built on every click; only the chat-opening branches use it, with person as a
		// serializable extra.
		Bundle bundle =new Bundle();
		bundle.putInt("type", 0);
		bundle.putSerializable("person", person);
		switch (v.getId()) {
		case R.id.btn_back:
			UtilTools.stopFragment(getActivity(),this);
			break;
		case R.id.button_submit:
			UtilTools.changeFragment(resId,getActivity(), new ChatSettingFragment(person),true);
			break;
		case R.id.btn_add:
			switch (source) {
			case 0:
			case 1:
				// Opened from a chat with chatType 0, closing this screen goes back to that chat;
				// in every other case a chat is started.
				if(getActivity() instanceof com.galrevo.yizhen.message.ChatActivity){
					if(chatType==0)
						UtilTools.stopFragment(getActivity(),this);
					else 
						UtilTools.startChatActivity(bundle, getActivity());
				}
				else
					UtilTools.startChatActivity(bundle, getActivity());					
				break;
			case 2: {
				UtilTools.addRoster(person);
				UtilTools.stopFragment(getActivity(),this);
				// Flag 1 is POP_BACK_STACK_INCLUSIVE, so the ContactsFragment entry is popped as
				// well.
				getActivity().getSupportFragmentManager().popBackStackImmediate(ContactsFragment.class.getName(), 1);
				UtilTools.startChatActivity(bundle, getActivity().getApplicationContext());
				if( activity instanceof ValidateFriendActivity){
					((ValidateFriendActivity) activity).isfrag=false;
				}
			}break;
			case 3:
			case 4:
				// Falls into default, which only breaks.
				UtilTools.changeFragment(resId, getActivity(), new ValidateMsgFragment(person),true);
			default:
				break;
			}
			break;
		case R.id.rl_result:
			// If the viewer may see it, the table opens for this jid; for one's own profile
			// otherwise, it opens with a null jid; for anyone else a toast is shown.
			if(lrcPrivacy)
				starBigTable(person.jid);
			else if(person.jid.equals(ImApp.myAccount))
				starBigTable(null);
			else 
				Toast.makeText(getActivity(), "对方未向您开放权限", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}		
	}

	/**
	 * jid may be null, as for one's own profile in onClick; it is passed in the extra as is.
	 */
	public void starBigTable(String jid) {
		Intent intent= new Intent(getActivity(),YizhenMedBigTableActivity.class);
		intent.putExtra("jid", jid);		
		startActivity(intent);
	}

	@Override
	public void rosterAdd() {
		btnAdd.setText("发消息");
		// 0 makes the next btn_add click open a chat.
		source=0;
		detail.setVisibility(View.VISIBLE);
	}

	@Override
	public void rosterRemove() {
		// 3 makes the next btn_add click open the verification message screen.
		source=3;
		detail.setVisibility(View.VISIBLE);
		btnAdd.setText("添加为好友");
	}

	@Override
	public void rosterSubscribe() {
		tvVerifyfriendMessage.setVisibility(View.VISIBLE);
		btnAdd.setText("通过验证");		
		detail.setVisibility(View.GONE);
		// 2 makes the next btn_add click accept the request.
		source=2;
	}

	@Override
	public void rosterDelete() {
		// The person is gone from the roster, so the screen is closed.
		UtilTools.stopFragment(getActivity(),this);
	}


}
