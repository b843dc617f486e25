package com.galrevo.yizhen.interf;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.client.entity.GroupData;
import com.galrevo.yizhen.dao.ChatRoom;

import org.jivesoftware.smackx.muc.ParticipantStatusListener;

/**
 * Watches the other occupants of one group room and keeps the room's stored member count in
 * step: +1 when someone joins, -1 when someone leaves, is kicked or is banned. Role and
 * affiliation changes don't change the count and are ignored.
 */
public class MyParticipantStatusListener implements ParticipantStatusListener {

	private String jid;
	private ImApp app;
	GroupData groupdata;

	/**
	 * @param jid local part of the room's jid, as stored in ChatRoom
	 */
	public MyParticipantStatusListener(String jid, GroupData groupdata, ImApp app) {
		this.jid = jid;
		this.groupdata = groupdata;
		this.app = app;
	}

	private void changeMemberNum(int delta) {
		try {
			ChatRoom room = ImApp.messagedao.findChatRoom(jid);
			if (room != null) {
				room.setMemberNum(Math.max(0, room.getMemberNum() + delta));
				ImApp.messagedao.updateChatRoom(room);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void joined(String participant) {
		changeMemberNum(1);
	}

	@Override
	public void left(String participant) {
		changeMemberNum(-1);
	}

	@Override
	public void kicked(String participant, String actor, String reason) {
		changeMemberNum(-1);
	}

	@Override
	public void banned(String participant, String actor, String reason) {
		changeMemberNum(-1);
	}

	@Override
	public void voiceGranted(String participant) {

	}

	@Override
	public void voiceRevoked(String participant) {

	}

	@Override
	public void membershipGranted(String participant) {

	}

	@Override
	public void membershipRevoked(String participant) {

	}

	@Override
	public void moderatorGranted(String participant) {

	}

	@Override
	public void moderatorRevoked(String participant) {

	}

	@Override
	public void ownershipGranted(String participant) {

	}

	@Override
	public void ownershipRevoked(String participant) {

	}

	@Override
	public void adminGranted(String participant) {

	}

	@Override
	public void adminRevoked(String participant) {

	}

	@Override
	public void nicknameChanged(String participant, String newNickname) {

	}

}
