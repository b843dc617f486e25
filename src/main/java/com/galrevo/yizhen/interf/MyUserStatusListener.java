/*
 * Smack multi-user-chat UserStatusListener built with one jid, the ImApp and a GroupData. Of all
 * the callbacks, only membershipGranted does work: it asks ImApp for that jid via getMuc. Every
 * other status change is ignored.
 */
package com.galrevo.yizhen.interf;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.client.entity.GroupData;

import org.jivesoftware.smackx.muc.UserStatusListener;

public class MyUserStatusListener implements UserStatusListener{

	private String jid;
	private ImApp app;
	GroupData groupdata;
	public MyUserStatusListener(String jid,ImApp app,GroupData groupdata){
		this.jid=jid;
		this.app=app;
		this.groupdata=groupdata;
	}
	
	@Override
	public void adminGranted() {
		
	}

	@Override
	public void adminRevoked() {
		
	}

	@Override
	public void banned(String arg0, String arg1) {
		
	}

	@Override
	public void kicked(String arg0, String arg1) {
		
	}

	@Override
	public void membershipGranted() {
		// Failures are printed and swallowed, so a grant never throws back into the caller.
		try{
			app.getMuc(jid);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void membershipRevoked() {
		
	}

	@Override
	public void moderatorGranted() {
		
	}

	@Override
	public void moderatorRevoked() {
		
	}

	@Override
	public void ownershipGranted() {
		 
	}

	@Override
	public void ownershipRevoked() {
		 
	}

	@Override
	public void voiceGranted() {
		
	}

	@Override
	public void voiceRevoked() {
		
	}
	
}
