/*
 * Process-wide shared state for the chat code: the live XMPP connection and vCard, server
 * endpoints, storage paths, and integer codes for friendship, contact-list and privacy status.
 * Most fields are public and not final, so any code can reassign them and every reader sees the
 * change.
 */
package com.galrevo.yizhen.xmpp;

import android.os.Environment;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.message.ChatActivity;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Global variables
 *
 */
public class Constants {
	/* 全局变量连接对象conn*/
	public static XMPPConnection conn = null;
	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int TAKE_PICTURE = 20;
	public static String SERVERDOMAIN = "203.0.113.10";
	public static VCard vCard = null;
	public static String msguploadServer = "https://api.chat.example/yiserver/v2/chat/historymsg/multipart?";
	public static String msgdownloadServer = "http://img.chat.example/chat/";
	/**
	 * Computed once when the class loads, from the external storage root at that moment.
	 */
	public static String RECORD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath()+"/chat/record";
	public static String FILE_ROOT_PATH = Environment.getExternalStorageDirectory().getPath()+"/chat/file";
	public static final String INTENT_EXTRA_USERNAME = ChatActivity.class.getName() + ".username";
	
	public static String[] pictureType={"jpg","png"};
	

	/**
	 * Six distinct codes, 0 to 5. The values overlap with other groups here (CONTACTS and ISADD
	 * are also 0), so compare a code only against its own group.
	 */
	public static int ISFRIEND=0;
	public static int SELF=1;
	public static int SUBSCRIBE=2;
	public static int UNSUBSCRIBE=3;
	public static int NOTFRIEND=4;
	public static int SUBSCRIBED=5;
	
	public static String PRESENCECHANGE="presencechange";
	
	public static  int CONTACTS=0;
	public static  int VALIDATING=1;
	public static int ISADD=0;
	public static int NOTADD=1;
	
	public static int DISEASEPRIVACY=0;
	public static int NOTDISEASEPRIVACY=1;	
	public static int LTRPRIVACY=0;
	public static int NOTLTRPRIVACY=1;
	public static int MEDICINEPRIVACY=0;
	public static int NOTMEDICINEPRIVACY=1;
	public static String JIDNULLINDICATER="all";
	
	/**
	 * Six ascending values from 0 to 100.
	 */
	public static  int[] similarityArry = {0, 60, 70, 80, 90, 100};
	public static int[] groupHeadList = {
		R.drawable.danshen,
		R.drawable.mama,
		R.drawable.xueshen,
		R.drawable.yaobaoxiao,
		R.drawable.fuzuoyong,
		R.drawable.hbv,
		R.drawable.hcv,
		R.drawable.fat,
		R.drawable.app_jiaoliu
		 };
}
