/*
 * Four no-argument roster callbacks; implementers such as ValidateFriendActivity register to
 * receive them.
 */
package com.galrevo.yizhen.interf;

/**
 * @ClassName: PresenceListener
 * @Description: 对于好友操作时请求触发
 */
public interface PresenceListener {
	public void rosterAdd();
	public void rosterRemove();
	public void rosterSubscribe();
	public void rosterDelete();
}
