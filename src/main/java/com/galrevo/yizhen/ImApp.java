package com.galrevo.yizhen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.galrevo.yizhen.client.entity.GroupData;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.dao.MessageDao;
import com.galrevo.yizhen.interf.LoginRefreshListerner;
import com.galrevo.yizhen.myprofile.DistrictActivity;
import com.galrevo.yizhen.service.ImService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 程序的 Application：在 MyApplication 之上保存全局的 Context、图片加载设置和即时通讯的状态。
 */
public class ImApp extends MyApplication {

	private static ImApp instance;

	/** 每页表情数，第 NUM 格是删除键 */
	public static int NUM = 20;
	/** 群成员每页人数 */
	public static int CHATROOMMEMNUM = 20;
	public static int time;
	public static int lastActivitytaskId;
	public static boolean addClientType;

	public static DisplayImageOptions options;
	public static DisplayImageOptions personOptions;

	// 即时通讯
	public static String myAccount;
	public static MessageDao messagedao;
	public static ImService imservice;
	public static XMPPConnection longConnection;
	public static Roster roster;
	public static Map<String, JidInfos> personlist = new ConcurrentHashMap<String, JidInfos>();
	public static List<String> buddyList = new ArrayList<String>();
	public static Map<String, GroupData> grouplist = new LinkedHashMap<String, GroupData>();
	public static LoginRefreshListerner loginRefreshlistener;
	public static DistrictActivity.FinishListener finishListener;

	private final Map<String, MultiUserChat> mucs = new ConcurrentHashMap<String, MultiUserChat>();
	private final Map<String, Integer> faceMap = new LinkedHashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.thumbnails_load)
				.showImageOnFail(R.drawable.thumbnails_failure).cacheInMemory(true).cacheOnDisc(true).build();
		personOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
		messagedao = new MessageDao(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				lastActivitytaskId = activity.getTaskId();
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public static Context getContext() {
		return instance;
	}

	public static ImApp getInstance() {
		return instance;
	}

	public static void addtoPersonList(String jid, JidInfos person) {
		personlist.put(jid, person);
	}

	/** 表情：键是 "[..]" 形式的表情文字，值是表情图片的资源 id，按插入顺序 */
	public Map<String, Integer> getFaceMap() {
		return faceMap;
	}

	public MultiUserChat getMuc(String roomLocalJid) {
		return mucs.get(roomLocalJid);
	}

	public void addMuc(MultiUserChat muc, String key) {
		mucs.put(key, muc);
	}

	public void clearMuc() {
		mucs.clear();
	}
}
