/*
 * Keeps process-wide state for the app on top of MyApplication. onCreate sets the static instance,
 * builds the Universal Image Loader display options and initialises the loader, then creates the
 * message DAO, fills the emoji map and the fixed group list. After that it starts ImService and
 * begins recording the task of each resumed activity. The public static fields hold the chat
 * session: connection, roster, contacts, buddies and groups. Other classes read and write these
 * fields directly. The per-instance maps, joined chat rooms and emoji, are reached through
 * getInstance. Everything here assumes onCreate has already run, because getContext and
 * getInstance return null before that.
 */
package com.galrevo.yizhen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galrevo.yizhen.client.entity.GroupData;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.dao.MessageDao;
import com.galrevo.yizhen.interf.LoginRefreshListerner;
import com.galrevo.yizhen.myprofile.DistrictActivity;
import com.galrevo.yizhen.service.ImService;
import com.galrevo.yizhen.xmpp.Constants;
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

	/**
	 * Assigned in onCreate, so it is null until the Application has been created.
	 */
	private static ImApp instance;

	/** 每页表情数，第 NUM 格是删除键 */
	public static int NUM = 20;
	/** 群成员每页人数 */
	public static int CHATROOMMEMNUM = 20;
	public static int time;
	/**
	 * Overwritten each time any activity in the process resumes, so it holds the task of the most
	 * recently resumed one.
	 */
	public static int lastActivitytaskId;
	public static boolean addClientType = true;

	/**
	 * Shows a loading thumbnail while an image loads and a failure thumbnail on error, and caches
	 * images in memory and on disc. It is also the loader's default options.
	 */
	public static DisplayImageOptions options;
	/**
	 * For avatars: default_avatar is shown while loading, for an empty URI and on failure.
	 */
	public static DisplayImageOptions personOptions;

	// 即时通讯
	public static String myAccount;
	public static MessageDao messagedao;
	public static ImService imservice;
	public static XMPPConnection longConnection;
	public static Roster roster;
	/**
	 * A ConcurrentHashMap accepts no null keys or values, so addtoPersonList with a null jid or
	 * person throws NullPointerException.
	 */
	public static Map<String, JidInfos> personlist = new ConcurrentHashMap<String, JidInfos>();
	public static List<String> buddyList = new ArrayList<String>();
	/**
	 * Insertion order is kept, so groups iterate in the order initGroupList adds them.
	 */
	public static Map<String, GroupData> grouplist = new LinkedHashMap<String, GroupData>();
	public static LoginRefreshListerner loginRefreshlistener;
	public static DistrictActivity.FinishListener finishListener;

	/**
	 * Keyed by whatever string the caller passes to addMuc; getMuc must use the same key.
	 */
	private final Map<String, MultiUserChat> mucs = new ConcurrentHashMap<String, MultiUserChat>();
	/**
	 * Insertion order matters: FaceAdapter pages through values() in this order, so the face at
	 * index i sits on page i / NUM.
	 */
	private final Map<String, Integer> faceMap = new LinkedHashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the DAO is built and the service is started, so any of them that call
		// getContext or getInstance do not get null.
		instance = this;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.thumbnails_load)
				.showImageOnFail(R.drawable.thumbnails_failure).cacheInMemory(true).cacheOnDisc(true).build();
		personOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisc(true).build();
		// Must happen before any ImageLoader display call. Calls that pass no options fall back to
		// options.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
		messagedao = new MessageDao(this);
		initFaceMap();
		initGroupList();
		// ImService sets imservice and logs in with the stored jid
		startService(new Intent(this, ImService.class));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				// Any activity's resume updates this, not just the app's own screens.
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

	/**
	 * Parallel to FACE_IMAGES: text i maps to image i. There are 20 entries, one full page when
	 * NUM is 20.
	 */
	private static final String[] FACES = { "[微笑]", "[大笑]", "[害羞]", "[难过]", "[生气]",
			"[惊讶]", "[得意]", "[可爱]", "[流泪]", "[睡觉]", "[疑问]", "[再见]", "[鼓掌]", "[握手]",
			"[强]", "[弱]", "[爱心]", "[玫瑰]", "[胜利]", "[OK]" };

	private static final int[] FACE_IMAGES = { R.drawable.face_01, R.drawable.face_02,
			R.drawable.face_03, R.drawable.face_04, R.drawable.face_05, R.drawable.face_06,
			R.drawable.face_07, R.drawable.face_08, R.drawable.face_09, R.drawable.face_10,
			R.drawable.face_11, R.drawable.face_12, R.drawable.face_13, R.drawable.face_14,
			R.drawable.face_15, R.drawable.face_16, R.drawable.face_17, R.drawable.face_18,
			R.drawable.face_19, R.drawable.face_20 };

	/**
	 * Loops over FACES.length, so FACE_IMAGES must have at least as many entries. A duplicate text
	 * would keep only the later image.
	 */
	private void initFaceMap() {
		for (int i = 0; i < FACES.length; i++) {
			faceMap.put(FACES[i], FACE_IMAGES[i]);
		}
	}

	/** 固定的群：键是房间名（conference 上的 jid 前缀），头像依次取 Constants.groupHeadList */
	private static void initGroupList() {
		// Each row is {room name key, display name, introduction}. Row i takes
		// Constants.groupHeadList[i], so that array needs at least these 9 entries.
		String[][] groups = { { "danshen", "单身交流群", "单身病友聊聊生活与治疗" },
				{ "mama", "妈妈群", "备孕、怀孕和哺乳期的妈妈们" },
				{ "xueshen", "学生群", "在校学生病友互助" },
				{ "yaobaoxiao", "药品报销群", "各地用药报销政策交流" },
				{ "fuzuoyong", "副作用交流群", "用药副作用的经验分享" },
				{ "hbv", "乙肝群", "乙肝治疗与复查交流" },
				{ "hcv", "丙肝群", "丙肝治疗与复查交流" },
				{ "fat", "脂肪肝群", "脂肪肝的饮食与运动" },
				{ "app_jiaoliu", "易诊APP交流群", "使用易诊的问题与建议" } };
		for (int i = 0; i < groups.length; i++) {
			// Re-running puts the same keys again, replacing rather than duplicating entries.
			grouplist.put(groups[i][0], new GroupData(groups[i][1], groups[i][2],
					Constants.groupHeadList[i]));
		}
	}

	public static Context getContext() {
		return instance;
	}

	public static ImApp getInstance() {
		return instance;
	}

	public static void addtoPersonList(String jid, JidInfos person) {
		// Replaces any earlier entry for the same jid.
		personlist.put(jid, person);
	}

	/** 表情：键是 "[..]" 形式的表情文字，值是表情图片的资源 id，按插入顺序 */
	public Map<String, Integer> getFaceMap() {
		return faceMap;
	}

	public MultiUserChat getMuc(String roomLocalJid) {
		// Returns null when no chat was added under this key or after clearMuc.
		return mucs.get(roomLocalJid);
	}

	public void addMuc(MultiUserChat muc, String key) {
		// A second chat under the same key replaces the first.
		mucs.put(key, muc);
	}

	public void clearMuc() {
		mucs.clear();
	}
}
