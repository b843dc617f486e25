/*
 * Lists pending friend-validation contacts, and each row gets an action button whose look depends
 * on the contact's friend status. Tapping add finds the contact's JidInfos, either in the
 * in-memory person cache or from the server. It then either opens a chat and closes the activity,
 * or shows a validation-message fragment. The same tap adds the roster entry over XMPP and marks
 * the contact as a friend in the database. setData replaces the list and refreshes the view.
 */
package com.galrevo.yizhen.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.dao.Contact;
import com.galrevo.yizhen.dao.ValidateContact;
import com.galrevo.yizhen.friends.ValidateMsgFragment;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.xmpp.Constants;
import com.loopj.android.image.SmartCircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ValidateFriendAdapter extends BaseAdapter{
	private ImApp app = null;
	private FragmentActivity activity;
	private List<ValidateContact> subscribeContactList = new ArrayList<ValidateContact>();
	
	public ValidateFriendAdapter(FragmentActivity activity){
		this.activity = activity;
		app = (ImApp)activity.getApplication();
	}
	public void setData(List<ValidateContact> subscribeContactList){
		this.subscribeContactList = subscribeContactList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return subscribeContactList.size();
	}

	@Override
	public Object getItem(int position) {
		return subscribeContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ValidateContact person = subscribeContactList.get(position);
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = View.inflate(activity, R.layout.item_validate_friend, null);
			holder = new ViewHolder();
			holder.head =(SmartCircleImageView) convertView.findViewById(R.id.head);				
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.actionButton = (Button) convertView.findViewById(R.id.action);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.head.setImageUrl(APIManager.getAvatarURL(person.getPicture()));
		holder.name.setText(person.getUsername());
		// Set back to visible first, because a recycled row may have been hidden by the last
		// branch while showing another contact.
		holder.actionButton.setVisibility(View.VISIBLE);
		// Already a friend, or subscribed: the button becomes a grey, unclickable added label.
		if(person.getFriendStatus() == Constants.ISFRIEND || person.getFriendStatus() == Constants.SUBSCRIBED){
			holder.actionButton.setText("已添加");
			holder.actionButton.setClickable(false);
			holder.actionButton.setBackgroundResource(R.drawable.btn_hollow_grey);
			holder.actionButton.setTextColor(activity.getResources().getColor(R.color.grey_text));
		}
		else if(person.getFriendStatus() == Constants.SUBSCRIBE){
			holder.actionButton.setText("添加");
			holder.actionButton.setClickable(true);
			holder.actionButton.setBackgroundColor(activity.getResources().getColor(R.color.bg_green));
			holder.actionButton.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					JidInfos jidperson = ImApp.personlist.get(person.getJid());
					if(jidperson == null){
						// Cache miss: the user is fetched by jid in a background task, and
						// addPerson runs in onSuccess. So addPerson may run after the roster and
						// database updates below.
						new BGTask(false, null, "v2/user/jid/" + person.getJid(), null, null) {
							@Override
							public void onSuccess(APIFunction api, Object resObj) {
								super.onSuccess(api, resObj);
								addPerson(UtilTools.objToJidInfos(resObj, ImApp.messagedao));
							}
						}.execute();
					}
					else {
						addPerson(jidperson);
					}
					// Disables the button so a second tap sends no further roster request. It then
					// adds the jid joined to the server domain constant, e.g. jid abc becomes abc@
					// plus that domain.
					if(person.getFriendStatus() == Constants.SUBSCRIBE){
						v.setClickable(false);
						ImApp.imservice.addRosterItem(person.getJid() + "@" + Constants.SERVERDOMAIN, "", null);						
						//更新数据库好友状态
						ImApp.messagedao.updateContactStatus(person.getJid(),Constants.ISFRIEND);
					}
				}
			});
			}
			else {
				// Any other status hides the button but keeps its space in the layout.
				holder.actionButton.setClickable(false);
				holder.actionButton.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	
	private class ViewHolder {
		public SmartCircleImageView head;
		public TextView name;
		public Button actionButton;
	}

	/**
	 * Branches on the fetched person's own status, not the row's. A status still at subscribe goes
	 * straight to chat; any other status opens ValidateMsgFragment in validateContainer.
	 */
	private void addPerson(JidInfos person){
		if(person.getFriendStatus() == Constants.SUBSCRIBE){
			refreshdata(person);
		}
		else {
			UtilTools.changeFragment(R.id.validateContainer, activity, new ValidateMsgFragment(person), true);
		}
	}

	/**
	 * Marks the person as a friend in memory and saves them in the contact table before the chat
	 * starts. The bundle passes type 0 and the person, and the host activity is then finished.
	 */
	private void refreshdata (JidInfos jidperson){
		jidperson.friendStatus = Constants.ISFRIEND;
		Contact contact = UtilTools.jidToContact(jidperson, Constants.ISFRIEND);
		ImApp.messagedao.saveAndUpdateContact(contact);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 0);
		bundle.putSerializable("person", jidperson);
		UtilTools.startChatActivity(bundle,activity.getApplicationContext());
		activity.finish();
	}
}
