/*
 * One-method callback interface with no arguments or return value.
 */
package com.galrevo.yizhen.interf;

/**
 * 未读消息数量的更新监听
 *
 */
public interface UnreadMessageListener {
	public void updateUnreadMessage();
}
