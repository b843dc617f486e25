/*
 * Returns nick unless it is null or empty; otherwise it returns the account text before the first
 * @.
 */
package com.galrevo.yizhen.util;

public class NickUtil {
	
	public static String getNick(String account,String nick)
	{
		String temp = null;
		if (nick == null || nick.equals(""))
		{
			// For example, "amy@host" gives "amy". The account must contain @ here, because an
			// index of -1 makes substring throw.
			temp = account.substring(0,account.indexOf("@"));
		}else{
			temp=nick;
		}
		return temp;
	}
}
