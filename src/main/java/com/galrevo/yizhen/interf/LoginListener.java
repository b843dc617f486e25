package com.galrevo.yizhen.interf;

/**
 * @ClassName: LoginListener
 * @Description: 登录与登出事件
 */
public interface LoginListener
{
	/**
	 * One callback follows an XMPP login, the other follows logout.
	 */
	public void xmppLogin();
    public void xmppLoginOut();
}
