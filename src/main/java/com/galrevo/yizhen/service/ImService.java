/*
 * Runs as a bound Android service that owns the XMPP (Smack) connection for the app. On creation
 * it logs in on a worker thread, publishes the connection and account through ImApp static fields,
 * and registers chat and presence packet listeners. It then rebuilds the roster cache and joins or
 * creates the multi-user chat rooms listed in ImApp.grouplist. Incoming one-to-one and room
 * messages become Sms rows saved through ImApp.messagedao, and an optional unread-message listener
 * is told about them. Presence subscription packets are mapped to friend statuses and forwarded to
 * PresenceListener entries keyed by jid. Closed connections post reconnectRunnable, and
 * connectionFailed schedules reconnect alarms with a doubling delay.
 */
package com.galrevo.yizhen.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.entity.GroupData;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.dao.ChatRoom;
import com.galrevo.yizhen.dao.Contact;
import com.galrevo.yizhen.dao.MessageDao;
import com.galrevo.yizhen.dao.RecentContact;
import com.galrevo.yizhen.dao.Sms;
import com.galrevo.yizhen.dao.ValidateContact;
import com.galrevo.yizhen.interf.MyParticipantStatusListener;
import com.galrevo.yizhen.interf.MyUserStatusListener;
import com.galrevo.yizhen.interf.PresenceListener;
import com.galrevo.yizhen.interf.UnreadMessageListener;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.DateUtil;
import com.galrevo.yizhen.util.PreferenceUtils;
import com.galrevo.yizhen.util.ThreadUtils;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.util.XMPPHelper;
import com.galrevo.yizhen.xmpp.Constants;
import com.galrevo.yizhen.xmpp.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.VCard;

public class ImService extends BaseService {
	/** 网络连接正常 */
	public static final int CONNECTED = 0;
	/** 尝试连接 */
	public static final int CONNECTING = 1;
	/** 网络断开连接 */
	public static final int DISCONNECTED = -1;
	
	/** 没有网络，无法登陆 */
	public static final String NETWORK_ERROR = "network error";
	/** 注销 */
	public static final String LOGOUT = "logout";
	/** 登陆失败 */
	public static final String LOGIN_FAILED = "login failed";
	/** Ping超时 */
	public static final String PONG_TIMEOUT = "pong timeout";
	/** 未知原因 */
	public static final String DISCONNECTED_WITHOUT_WARNING = "disconnected without warning";

	// 连接状态
	private int mConnectedState = DISCONNECTED;
	// 连接时使用
	private Thread mConnectingThread;

	/**
	 * Told about the state and reason by connectionFailed for every reason except LOGOUT; null
	 * when nothing is registered.
	 */
	private IConnectionStatusCallback mConnectionStatusCallback;

	/**
	 * Broadcast actions for the keep-alive ping and its timeout; registerPongListener wraps both
	 * in PendingIntents with request code 0.
	 */
	private static final String PING_ALARM = "com.galrevo.PING_ALARM";
	private static final String PONG_TIMEOUT_ALARM = "com.galrevo.PONG_TIMEOUT_ALARM";
	private Intent mPingAlarmIntent = new Intent(PING_ALARM);
	private Intent mPongTimeoutAlarmIntent = new Intent(PONG_TIMEOUT_ALARM);
	private PendingIntent mPingAlarmPendIntent;
	private PendingIntent mPongTimeoutAlarmPendIntent;

	/**
	 * On a pong timeout it reports PONG_TIMEOUT on a worker thread and then logs out, which
	 * cancels the reconnect alarm.
	 */
	private PongTimeoutAlarmReceiver mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();

	/**
	 * 5000 ms, set as Smack's global packet reply timeout in onCreate, so blocking calls such as
	 * login, vCard load and room discovery give up after 5 seconds without a reply.
	 */
	private static final int PACKET_TIMEOUT = 5 * 1000;

	/**
	 * The reconnect alarm's PendingIntent is built once in onCreate and is set or cancelled only
	 * by connectionFailed.
	 */
	private static final String RECONNECT_ALARM = "com.galrevo.RECONNECT_ALARM";
	private Intent mAlarmIntent = new Intent(RECONNECT_ALARM);
	private PendingIntent mPAlarmIntent;

	/**
	 * Unit is seconds: 10 * 60 = 600 s caps the reconnect delay at ten minutes.
	 */
	private static final int RECONNECT_MAXIMUM = 10 * 60;
	/**
	 * Starting reconnect delay in seconds, doubled after each scheduled retry: 5, 10, 20, 40, 80,
	 * 160, 320, then 640 is capped to 600.
	 */
	private int mReconnectTimeout = 5;

	private PacketListener mPongListener;
	private PacketListener mPacketListener;
	private PacketListener mSendFailureListener;
	private FileTransferListener mfiletransfransferlistener;
	/**
	 * Set only after conn.login succeeds; the finally block in login loads the roster and rooms
	 * only when this is true.
	 */
	boolean isLoginSuccess = false;

	/**
	 * Id of the ping awaiting its answer; the pong listener clears it and cancels the timeout
	 * alarm when an IQ with this id arrives.
	 */
	private String mPingID;
	private long mPingTimestamp;

	private Roster mRoster;
	private RosterListener mRosterListener;
	public static final String XMPP_IDENTITY_NAME = "XMPP";
	public static final String XMPP_IDENTITY_TYPE = "phone";
	/**
	 * Comes from NetUtil.getConnection in login and is reassigned from ImApp.longConnection in
	 * initChatRoom, so both normally refer to the same connection.
	 */
	private XMPPConnection conn;
	private PacketListener presenceListener;
	private ImApp app;
	private static OutgoingFileTransfer fileTransfer;
	private UnreadMessageListener unreadMessageListener;
	/**
	 * Keyed by muc.getRoom(), so registering a room listener again removes the earlier one instead
	 * of stacking it, which would save each room message more than once.
	 */
	private PacketListener curroomListener;
	private Map<String, PacketListener> roomListeners = new HashMap<String, PacketListener>();

	private boolean isXmppReconnect;

	private Handler reconnectHandler;
	/**
	 * The blocking connect and login run on a worker thread rather than on the handler's own
	 * thread.
	 */
	private Runnable reconnectRunnable = new Runnable() {
		public void run() {
			ThreadUtils.runInSubThread(new Runnable() {
				public void run() {
					try {
						// Connects only when disconnected. After connecting it logs in only if not
						// yet authenticated, then resends presence and drops queued reconnect
						// posts so pending retries do not run again.
						if (!conn.isConnected()) {
							conn.connect();
							if (!conn.isAuthenticated()) {
								conn.login(AppSetting.getJid(ImService.this), "123456");
								setStatusFromConfig(true);
								reconnectHandler.removeCallbacks(reconnectRunnable);
							}
						}
						// Reached whenever no exception is thrown, including when the connection
						// was already up.
						if (ImApp.loginRefreshlistener != null) {
							ImApp.loginRefreshlistener.loginRefresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	/**
	 * Posts reconnectRunnable one second after a normal close, or after an error close that is not
	 * a conflict, and only while the connection reports itself disconnected.
	 */
	private ConnectionListener connectionListener = new ConnectionListener() {
		@Override
		public void connectionClosed() {
			if (!conn.isConnected()) {
				reconnectHandler.postDelayed(reconnectRunnable, 1000L);
			}
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			// 同一账号在别处登录
			if (e.getMessage().contains("conflict")) {
				// This branch posts no reconnect, so the session stays offline after being
				// displaced by another login.
				Toast.makeText(getBaseContext(), "被挤下线", Toast.LENGTH_SHORT).show();
			} else {
				try {
					if (!conn.isConnected()) {
						reconnectHandler.postDelayed(reconnectRunnable, 1000L);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Left empty; reconnection is driven by reconnectRunnable and the alarm logic instead.
		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}

		@Override
		public void reconnectionSuccessful() {
		}
	};

	/**
	 * Looks up the entry on a freshly fetched roster. An empty new name or an unknown user shows a
	 * toast and returns; otherwise setName pushes the new name, and a failure is only printed.
	 */
	public void renameRosterItem(final String user, String newName) {
		mRoster = conn.getRoster();
		final RosterEntry rosterEntry = mRoster.getEntry(user);
		if (!(newName.length() > 0) || rosterEntry == null) {
			Toast.makeText(getBaseContext(), "错误的用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			rosterEntry.setName(newName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Returns false when the server refused the removal. */
	public boolean removeRosterEntry(String user) {
		mRoster = conn.getRoster();
		try {
			RosterEntry rosterEntry = mRoster.getEntry(user);

			// An unknown user is not an error: nothing is removed and the method still returns
			// true.
			if (rosterEntry != null) {
				mRoster.removeEntry(rosterEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void deleteRoster(String jid, int status) {
		// Builds the full JID from the bare account, e.g. "alice" becomes "alice@" + SERVERDOMAIN.
		// The local contact row is deleted only when the roster removal did not throw.
		if (removeRosterEntry(jid + "@" + Constants.SERVERDOMAIN)) {
			ImApp.messagedao.deleteContact(jid, status);
		}
	}

	public void addRosterItem(String user, String alias, String group) {
		mRoster = conn.getRoster();
		try {
			// Smack's createEntry adds the roster item and sends a subscription request; passing
			// null groups leaves the entry in no group.
			mRoster.createEntry(user, alias, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Type codes dispatched by refreshPresenceView: 0 calls rosterSubscribe, 1 rosterRemove, 2
	 * rosterAdd.
	 */
	private final int SUBSCRIBE = 0, REMOVE = 1, ADD = 2;

	/**
	 * Local ids of rooms already joined through joinRoom(String); initChatRoom creates every
	 * grouplist room whose id is absent here.
	 */
	private List<String> loadRooms = new ArrayList<String>();
	/**
	 * ChatRoom rows built while joining, saved in one batch at the end of initChatRoom.
	 */
	private List<ChatRoom> roomlist = new ArrayList<ChatRoom>();
	/**
	 * Keyed by contact jid, or by Constants.JIDNULLINDICATER for a listener that receives events
	 * for every jid.
	 */
	private Map<String, PresenceListener> presencelistener = new HashMap<String, PresenceListener>();

	public void registerConnectionStatusCallback(IConnectionStatusCallback cb) {
		mConnectionStatusCallback = cb;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	/**
	 * Hands the running service instance to clients bound in the same process, so they call its
	 * methods directly.
	 */
	public class XmppServiceBinder extends Binder {
		public ImService getService() {
			return ImService.this;
		}
	}

	/**
	 * Order matters: the reply timeout is set before any connection exists, ImApp.imservice is
	 * published before login so initRoster can call back into it, and the reconnect PendingIntent
	 * exists before connectionFailed can use it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		SmackConfiguration.setPacketReplyTimeout(PACKET_TIMEOUT);
		app = (ImApp) getApplication();
		ImApp.imservice = ImService.this;
		mPAlarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
				mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		login();
	}

	/**
	 * Runs on a worker thread using port 5222, the standard XMPP client port. Steps run in order:
	 * login, publish the connection and account, register listeners, mark success, announce
	 * presence, then load the own vCard.
	 */
	public void login() {
		ThreadUtils.runInSubThread(new Runnable() {
			@Override
			public void run() {
				try {
					String jid = AppSetting.getJid(ImService.this);
					conn = NetUtil.getConnection(Constants.SERVERDOMAIN, 5222, ImService.this);
					if (conn != null) {
						conn.login(jid, "123456");
						ImApp.longConnection = conn;
						ImApp.myAccount = jid;
						registerAllListener(conn);
						isLoginSuccess = true;
						setStatusFromConfig(true);

						VCard vCard = new VCard();
						vCard.load(conn);
						// The empty-string test comes first and cannot throw on null, so a missing
						// or empty nickname falls back to a default name before the vCard is
						// shared through Constants.vCard.
						if ("".equals(vCard.getNickName())
								|| vCard.getNickName() == null) {
							vCard.setNickName("快乐的汤姆猫");
						}
						Constants.vCard = vCard;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Because this is in finally, the roster and rooms still load when the vCard
					// step throws after login, but not when login itself failed.
					if (conn != null && isLoginSuccess) {
						initRoster();
						initChatRoom();
					}
				}
			}
		});
	}

	/**
	 * jid is the full room JID and localjid is the key used by ImApp.grouplist and the app's room
	 * map. groupData is read without a null check, so localjid must be a grouplist key;
	 * initChatRoom checks this in its first loop. A ChatRoom row is built only the first time a
	 * room is stored.
	 */
	private void joinRoom(String jid) {
		String localjid = UtilTools.getJid(jid);
		MultiUserChat muc = app.getMuc(localjid);
		GroupData groupData = ImApp.grouplist.get(localjid);
		if (muc == null) {
			MultiUserChat muc1 = app.getMuc(jid) != null ? app.getMuc(jid)
					: new MultiUserChat(conn, jid);
			app.addMuc(muc1, localjid);
			loadRooms.add(localjid);
			ChatRoom chatroom = new ChatRoom(localjid,
					app.getMuc(UtilTools.getJid(muc1.getRoom())).isJoined() ? Constants.ISADD
							: Constants.NOTADD, groupData.img, muc1
							.getOccupantsCount() + 16, groupData.groupName,
					groupData.introduction, "");
			roomlist.add(chatroom);
		}
		// Joins with the own account as nickname whether or not the room was newly stored.
		joinRoom(ImApp.myAccount, localjid);
	}

	/**
	 * Rebuilds the in-memory buddy and person caches and the stored contact table. If the
	 * connection has no roster it restarts login and returns.
	 */
	public void initRoster() {
		ImApp.buddyList.clear();
		ImApp.personlist.clear();
		try {
			ImApp.roster = null;
			if (ImApp.longConnection.getRoster() == null) {
				ImApp.imservice.login();
				return;
			} else {
				ImApp.roster = ImApp.longConnection.getRoster();
			}

			// Stored contacts are wiped before the lookups, so contacts come back only through
			// saveContact in each successful lookup.
			ImApp.messagedao.deleteAllContact();

			for (RosterEntry entry : ImApp.roster.getEntries()) {
				final String from = entry.getUser();
				final int index = from.indexOf("@");
				// Entries without "@" are skipped; "bob@host" gives the account "bob".
				if (index == -1) {
					continue;
				}
				final String temp = from.substring(0, index);
				// Only both, from and to subscriptions count as buddies, but every entry is still
				// looked up.
				if (entry.getType().equals(RosterPacket.ItemType.both)
						|| entry.getType().equals(RosterPacket.ItemType.from)
						|| entry.getType().equals(RosterPacket.ItemType.to)) {
					ImApp.buddyList.add(temp);
				}
				new BGTask(false, null,
						"v2/user/jid/" + temp, null, null) {
					@Override
					public void onSuccess(APIFunction api, Object resObj) {
						super.onSuccess(api, resObj);
						final JidInfos person = UtilTools.objToJidInfos(
								resObj, ImApp.messagedao);
						// A profile is saved as a friend only while its jid is still in buddyList;
						// a failed lookup removes the account from buddyList.
						if (ImApp.buddyList.contains(person.jid)) {
							UtilTools.saveContact(resObj, ImApp.messagedao,
									Constants.ISFRIEND);
							ImApp.personlist.put(person.jid, person);
						}

					}
					@Override
					public void onFail(APIFunction api, String errMsg) {
						super.onFail(api, errMsg);
						if(ImApp.buddyList.contains(temp)) {
							ImApp.buddyList.remove(temp);
						}
					}
				}.execute();

			}
			// The own profile is fetched the same way and cached under ImApp.myAccount.
			new BGTask(false, null,
					"v2/user/jid/" + ImApp.myAccount, null, null) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					JidInfos mine = UtilTools.objToJidInfos(
							resObj, ImApp.messagedao);
					ImApp.personlist.put(ImApp.myAccount, mine);

				}
			}.execute();
			initRecentContact();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Deletes the stored recent-contact rows whose jid is already a key of personlist.
	 */
	private void initRecentContact() {
		final List<RecentContact> recentContactList = ImApp.messagedao.findAllRecentContact();
		for(RecentContact contact : recentContactList) {
			if(ImApp.personlist.containsKey(contact.getJid())) {
				ImApp.messagedao.deleteRecentContact(contact);
			}
		}
	}

	/**
	 * Does nothing when no room is stored under jid. Otherwise it joins and then attaches the room
	 * message listener; errors are only printed.
	 */
	public void joinRoom(String user, String jid) {
		try {
			// 加入多人聊天室
			if (app.getMuc(jid) != null) {
				// nickname = the account, which the own-message filter and the member list expect
				app.getMuc(jid).join(user);
				RegisterRoomMessageListener(app.getMuc(jid));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<String> getAllMember(final String jid) {
		final List<String> members = new ArrayList<String>();

		final MultiUserChat muc = app.getMuc(jid);
		Thread memberThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Iterator<String> names = muc.getOccupants();
					while (names.hasNext()) {

						String name = names.next();
						name = name.substring(name.indexOf("/") + 1);
						members.add(name);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		memberThread.start();
		try {
			memberThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return members;
	}

	/**
	 * Copies the entries into a new list, so callers can change it without touching the roster's
	 * collection.
	 */
	public List<RosterEntry> getAllEntrys(Roster roster) {
		final List<RosterEntry> list = new ArrayList<RosterEntry>();
		list.addAll(roster.getEntries());
		return list;
	}

	/**
	 * 创建房间
	 * 
	 * @param roomName
	 * @param roomPwd
	 * @param subject
	 * @return
	 */
	public MultiUserChat createRoom(String roomName, String roomPwd,
			String subject) {
		// create reserves the room under the own account as nickname. Every non-hidden field with
		// a variable gets its default answer, then four answers are overridden: persistent, not
		// members-only, invites allowed, description set to subject. Any failure is printed and
		// the possibly unconfigured room is still returned.
		MultiUserChat multiUserChat = new MultiUserChat(conn, roomName);
		try {
			multiUserChat.create(ImApp.myAccount);
			Form configForm = multiUserChat.getConfigurationForm();
			Form submitForm = configForm.createAnswerForm();
			for (Iterator<FormField> fields = configForm.getFields(); fields
					.hasNext();) {
				FormField formField = fields.next();
				if (!formField.getType().equals(FormField.TYPE_HIDDEN)
						&& formField.getVariable() != null) {
					submitForm.setDefaultAnswer(formField.getVariable());
				}
			}
			List<String> owners = new ArrayList<String>();
			owners.add(conn.getUser());
			submitForm.setAnswer("muc#roomconfig_persistentroom", true);
			submitForm.setAnswer("muc#roomconfig_membersonly", false);
			submitForm.setAnswer("muc#roomconfig_allowinvites", true);
			submitForm.setAnswer("muc#roomconfig_roomdesc", subject);

			multiUserChat.sendConfigurationForm(submitForm);
			app.addMuc(multiUserChat, roomName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return multiUserChat;
	}

	/**
	 * Same occupant parsing as getAllMember, but runs on the caller's thread and returns an empty
	 * list on failure.
	 */
	public List<String> getMUCMembers(MultiUserChat muc) {
		List<String> members1 = new ArrayList<String>();

		try {
			Iterator<String> names = muc.getOccupants();
			while (names.hasNext()) {

				String name = names.next();
				name = name.substring(name.indexOf("/") + 1);
				members1.add(name);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return members1;
	}

	/**
	 * 初始化所有房间信息 （登陆后调用）
	 */
	private void initChatRoom() {
		// Clears the stored rooms and ChatRoom rows, then discovers rooms hosted at "conference."
		// + SERVERDOMAIN. Only rooms listed in ImApp.grouplist and answering a room-info query are
		// joined.
		try {
			app.clearMuc();
			conn = ImApp.longConnection;
			roomlist.clear();
			Collection<HostedRoom> rooms = MultiUserChat.getHostedRooms(conn,
					"conference." + Constants.SERVERDOMAIN);
			for (HostedRoom room : rooms) {
				final String jid = room.getJid();
				RoomInfo roomInfo = MultiUserChat
						.getRoomInfo(conn, room.getJid());
				if (ImApp.grouplist.keySet().contains(UtilTools.getJid(jid))
						&& roomInfo != null) {
					joinRoom(jid);
				}
			}
			// Groups with no joined room are created and then joined, so each grouplist entry ends
			// with a room.
			for (String jid : ImApp.grouplist.keySet()) {
				if (loadRooms.contains(jid) == false) {// 数据中的房间不在配置名单中
					final String room = UtilTools.getRoomJid(jid);
					createRoom(room, "", "");
					joinRoom(room);
				}
			}
			ImApp.messagedao.saveChatRoom(roomlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listeners attach to ImApp.longConnection, which login sets just before this call; the
	 * argument is only checked for null.
	 */
	private void registerAllListener(XMPPConnection conn) {
		if (conn != null) {
			registerMessageListener();
			registerPresenceListener();
		}
	}

	public void setUnreadMessageListener(
			UnreadMessageListener unreadMessageListener) {
		this.unreadMessageListener = unreadMessageListener;
	}

	public void removeUnreadMessageListener() {
		this.unreadMessageListener = null;
	}

	/**
	 * One listener per jid; adding another for the same jid replaces the first.
	 */
	public void addPresenceReceiverListener(PresenceListener listener,
			String jid) {
		presencelistener.put(jid, listener);
	}

	/**
	 * Removes whatever listener is stored for jid.
	 */
	public void removePresenceReceiverListener(PresenceListener listener,
			String jid) {
		presencelistener.remove(jid);
	}

	/**
	 * The old listener is removed first so a repeated login does not handle each presence twice.
	 */
	private void registerPresenceListener() {

		if (presenceListener != null) {
			ImApp.longConnection.removePacketListener(presenceListener);
		}
		final PacketTypeFilter filter = new PacketTypeFilter(Presence.class);
		presenceListener = new PacketListener() {
			public void processPacket(Packet packet) {
				if (packet instanceof Presence) {
					Presence presence = (Presence) packet;
					final String from = presence.getFrom();
					// Takes the text before the last "@": "alice@host/res" gives "alice".
					final String jid = from.substring(0, from.lastIndexOf("@"));
					Presence.Type type = presence.getType();
					final int status;
					RosterEntry entry = conn.getRoster().getEntry(from);
					ValidateContact valcon = ImApp.messagedao
							.findValidateContact(jid);
					// Branch order decides the status: subscribed with a roster entry gives
					// NOTFRIEND; subscribed with a stored request in SUBSCRIBE state gives
					// SUBSCRIBED; subscribe gives SUBSCRIBE; unsubscribe or unsubscribed give
					// UNSUBSCRIBE; any other presence gives ISFRIEND with an entry, else
					// NOTFRIEND.
					if (type.equals(Presence.Type.subscribed) && entry != null) { // 已加好友
						status = Constants.NOTFRIEND;
					} else if (type.equals(Presence.Type.subscribed) && valcon != null && valcon.getFriendStatus() == Constants.SUBSCRIBE) {
						status = Constants.SUBSCRIBED;
					} else if (type.equals(Presence.Type.subscribe)) {// 对方添加我
						status = Constants.SUBSCRIBE;
					} else if (type.equals(Presence.Type.unsubscribe)
							|| type.equals(Presence.Type.unsubscribed)) {// 删除状态
						status = Constants.UNSUBSCRIBE;
					} else if (entry != null) {// 已是好友
						status = Constants.ISFRIEND;
					} else {
						status = Constants.NOTFRIEND;
					}

					// Only other accounts with status SUBSCRIBE, SUBSCRIBED or ISFRIEND trigger a
					// profile lookup. The validate-contact row is saved for all three, but
					// listeners are called only for SUBSCRIBED and SUBSCRIBE.
					if (!jid.equals(ImApp.myAccount)
							&& (status == Constants.SUBSCRIBE
									|| status == Constants.SUBSCRIBED || status == Constants.ISFRIEND)) {
						new BGTask(false, null,
								"v2/user/jid/" + jid, null,
								null) {
							@Override
							public void onSuccess(APIFunction api, Object resObj) {
								super.onSuccess(api, resObj);
								final JidInfos person = UtilTools.objToJidInfos(
										resObj, ImApp.messagedao);
								UtilTools.saveValidateContact(resObj,
										ImApp.messagedao, status);
								for (Map.Entry<String, PresenceListener> rentry : presencelistener
										.entrySet()) {
									if (rentry.getKey().equals(jid)
											|| rentry
													.getKey()
													.equals(Constants.JIDNULLINDICATER)) {
										if (status == Constants.SUBSCRIBED) {
											rentry.getValue().rosterAdd();
										} else if (status == Constants.SUBSCRIBE) {
											// A request from someone we already subscribe to (both
											// or to) completes the friendship: it is saved as
											// SUBSCRIBED and reported through rosterAdd. Other
											// requests go to rosterSubscribe.
											RosterEntry subEntry = ImApp.longConnection
													.getRoster().getEntry(from);
											if (subEntry != null
													&& (subEntry.getType().equals(
															RosterPacket.ItemType.both)
													|| subEntry.getType().equals(
																	RosterPacket.ItemType.to))) {
												UtilTools
														.saveValidateContact(
																resObj,
																ImApp.messagedao,
																Constants.SUBSCRIBED);
												rentry.getValue().rosterAdd();
											} else {
												rentry.getValue()
														.rosterSubscribe();
											}
										}

									}
								}
							}
						}.execute();

					}
				}
			}
		};
		// 创建监听
		ImApp.longConnection.addPacketListener(presenceListener, filter);
	}

	/**
	 * Drops the resource and lowercases: "Alice@host/phone" gives "alice@host".
	 */
	private String getJabberID(String from) {
		String[] res = from.split("/");
		return res[0].toLowerCase();
	}

	/**
	 * Runs on the UI thread and calls each listener whose key is jid or the wildcard key, choosing
	 * the callback by type code.
	 */
	private void refreshPresenceView(final int type, final String jid) {
		ThreadUtils.runInUiThread(new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<String, PresenceListener> rentry : presencelistener
						.entrySet()) {
					if (rentry.getKey().equals(jid)
							|| rentry.getKey()
									.equals(Constants.JIDNULLINDICATER)) {
						switch (type) {
						case SUBSCRIBE:
							rentry.getValue().rosterSubscribe();
							break;
						case REMOVE:
							rentry.getValue().rosterRemove();
							break;
						case ADD:
							rentry.getValue().rosterAdd();
							break;
						default:
							break;
						}
					}
				}

			}
		});
	}

	private void registerRosterListener() {
		// 监听好友联系人列表里人的状态变化
		mRoster = conn.getRoster();
		mRosterListener = new RosterListener() {
			private boolean isFristRoter;

			@Override
			public void presenceChanged(Presence presence) {
				String jabberID = getJabberID(presence.getFrom());
				RosterEntry rosterEntry = mRoster.getEntry(jabberID);
			}

			@Override
			public void entriesUpdated(Collection<String> entries) {
				for (String entry : entries) {
					RosterEntry rosterEntry = mRoster.getEntry(entry);
				}
			}

			@Override
			public void entriesDeleted(Collection<String> entries) {
				for (String entry : entries) {
					RosterEntry rosterEntry = mRoster.getEntry(entry);
				}
			}

			@Override
			public void entriesAdded(Collection<String> entries) {
				for (String entry : entries) {
					RosterEntry rosterEntry = mRoster.getEntry(entry);
				}
			}
		};

		mRoster.addRosterListener(mRosterListener);
	}

	/**
	 * The old listener is removed first so a repeated login does not save each message twice.
	 */
	private void registerMessageListener() {
		// 删除原有监听器
		if (mPacketListener != null) {
			ImApp.longConnection.removePacketListener(mPacketListener);
		}

		// 从服务器端接受信息监听设置
		PacketTypeFilter typefilter = new PacketTypeFilter(Message.class);
		PacketExtensionFilter extensionfilter = new PacketExtensionFilter(
				"jabber:client");
		AndFilter filter = new AndFilter(typefilter, extensionfilter);
		mPacketListener = new PacketListener() {
			public void processPacket(Packet packet) {
				try {
					if (packet instanceof Message) {
						Message pack = (Message) packet;
						// Only messages whose bare recipient equals the own account and whose type
						// is "chat" are handled. A message is stored only when the sender is in
						// personlist, but the recent-contact row is updated whenever a contact row
						// exists.
						if (UtilTools.getJid(pack.getTo()).equals(ImApp.myAccount)) {
							final Sms sms = MessageDao
									.convertMessageToSms(pack);
							if (sms.getType().equals("chat")) {
								sms.setUnread(1);
								if (ImApp.personlist.containsKey(sms
										.getSession_id())) {
									ImApp.messagedao.saveMessage(sms);
								}
								Contact contact = ImApp.messagedao
										.findContact(sms.getSession_id());
						        if(contact != null) {
						        	final RecentContact rContact = UtilTools.copyFromContact(contact);
						        	rContact.setMsgTime(sms.getTime_stamp());
						        	rContact.setLastMsg(sms.getBody());
						        	ImApp.messagedao.saveAndUpdateRecentContact(rContact);
						        }
								if (unreadMessageListener != null) {
									unreadMessageListener
											.updateUnreadMessage();
								}
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		ImApp.longConnection.addPacketListener(mPacketListener, filter);
	}

	/**
	 * Messages whose sender nickname equals the own account are skipped, which works because
	 * joinRoom joins with the account as nickname. The packet id is derived from the timestamp, as
	 * in sendMessage. Messages are saved only for rooms in grouplist, while the unread listener is
	 * told about all of them.
	 */
	public void RegisterRoomMessageListener(MultiUserChat muc) {
		curroomListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				if (packet instanceof Message) {
					Message pack = (Message) packet;
					if (!TextUtils.equals(UtilTools.getFrom(pack.getFrom()), ImApp.myAccount)) {
						Sms sms = MessageDao.convertMessageToSms(pack);
						sms.setUnread(1);
						sms.setPacketId(""
								+ DateUtil.getLongtime(sms.getTime_stamp()));
						if (ImApp.grouplist.containsKey(sms.getSession_id())) {

							ImApp.messagedao.saveMessage(sms);
						}
						if (unreadMessageListener != null) {
							unreadMessageListener.updateUnreadMessage();
						}
					}
				}
			}

		};

		PacketListener oldListener = roomListeners.get(muc.getRoom());
		if (oldListener != null) {
			muc.removeMessageListener(oldListener);
		}
		muc.addMessageListener(curroomListener);
		roomListeners.put(muc.getRoom(), curroomListener);
	}

	/**
	 * Resets the pending ping and swaps in a listener on every IQ. When an IQ carries the pending
	 * ping id, the id is cleared and the pong-timeout alarm is cancelled.
	 */
	private void registerPongListener() {
		mPingID = null;

		if (mPongListener != null) {
			ImApp.longConnection.removePacketListener(mPongListener);
		}

		mPongListener = new PacketListener() {
			public void processPacket(Packet packet) {
				if (packet == null)
					return;

				if (packet.getPacketID().equals(mPingID)) {
					mPingID = null;
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					am.cancel(mPongTimeoutAlarmPendIntent);
				}
			}
		};
		ImApp.longConnection.addPacketListener(mPongListener, new PacketTypeFilter(
				IQ.class));

		// RTC_WAKEUP wakes the device; the first ping fires fifteen minutes from now and then
		// about every fifteen minutes, with inexact timing.
		mPingAlarmPendIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, mPingAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mPongTimeoutAlarmPendIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, mPongTimeoutAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(ALARM_SERVICE))
				.setInexactRepeating(
						AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis()
								+ AlarmManager.INTERVAL_FIFTEEN_MINUTES,
						AlarmManager.INTERVAL_FIFTEEN_MINUTES,
						mPingAlarmPendIntent);
	}

	/**
	 * Interrupts a connecting thread and waits at most 50 ms for it, then takes the LOGOUT path,
	 * which cancels the reconnect alarm. The returned flag is false on every path.
	 */
	public boolean logout() {
		boolean isLogout = false;
		if (mConnectingThread != null) {
			synchronized (mConnectingThread) {
				try {
					mConnectingThread.interrupt();
					mConnectingThread.join(50);
				} catch (InterruptedException e) {
				}
			}
		}
		connectionFailed(LOGOUT);
		return isLogout;
	}

	/**
	 * status_mode must name a Presence.Mode constant such as "available"; valueOf runs outside the
	 * try, so an unknown name throws IllegalArgumentException to the caller. Only the send is
	 * guarded.
	 */
	public void setStatusFromConfig(Boolean online) {
		String statusMode = PreferenceUtils.getPrefString(this,
				"status_mode",
				"available");
		String statusMessage = PreferenceUtils.getPrefString(this,
				"status_message",
				"status_online");
		int priority = PreferenceUtils.getPrefInt(this,
				"account_prio", 0);

		Presence presence = new Presence(online ? Presence.Type.available
				: Presence.Type.unavailable);

		Presence.Mode im_mode = Presence.Mode.valueOf(statusMode);
		presence.setMode(im_mode);

		presence.setStatus(statusMessage);
		presence.setPriority(priority);
		try {
			ImApp.longConnection.sendPacket(presence);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Moves connectionFailed onto a worker thread.
	 */
	public void postConnectionFailed(final String reason) {
		ThreadUtils.runInSubThread(new Runnable() {
			@Override
			public void run() {
				connectionFailed(reason);
			}
		});
	}

	private boolean mIsFirstLoginAction;

	/**
	 * LOGOUT only cancels the reconnect alarm and tells no callback. Any other reason notifies the
	 * callback, then cancels the alarm when there is no network, or schedules a retry when a user
	 * and password are stored and the reconnect preference is on (default true). Without stored
	 * credentials nothing is scheduled or cancelled.
	 */
	private void connectionFailed(String reason) {
		mConnectedState = DISCONNECTED;

		if (TextUtils.equals(reason, LOGOUT)) {
			((AlarmManager) getSystemService(ALARM_SERVICE))
					.cancel(mPAlarmIntent);
		} else {
			if (mConnectionStatusCallback != null) {
				mConnectionStatusCallback.connectionStatusChanged(
						mConnectedState, reason);
				if (mIsFirstLoginAction) {
					return;
				}
			}
			// 判断网络是否是连接状态
			if (NetUtil.getNetworkState(this) == 0) {
				((AlarmManager) getSystemService(ALARM_SERVICE))
						.cancel(mPAlarmIntent);
			} else {
				String account = PreferenceUtils.getPrefString(this,
						"user", "");
				String password = PreferenceUtils.getPrefString(this,
						"password", "");
				// 检查用户名密码是否存在
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
					// 是否重新连接
					boolean enableReconnect = PreferenceUtils.getPrefBoolean(
							this, "reconnect", true);
					if (enableReconnect) {
						((AlarmManager) getSystemService(ALARM_SERVICE)).set(
								AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
										+ (mReconnectTimeout * 1000),
								mPAlarmIntent);
						// The delay doubles after being used: the first failure retries after 5 s,
						// the next after 10 s, and so on up to 600 s.
						mReconnectTimeout = mReconnectTimeout * 2;
						if (mReconnectTimeout > RECONNECT_MAXIMUM) {
							mReconnectTimeout = RECONNECT_MAXIMUM;
						}
					} else {
						((AlarmManager) getSystemService(ALARM_SERVICE))
								.cancel(mPAlarmIntent);
					}
				}
			}
		}
	}

	/**
	 * Disconnecting is guarded, so a connection that never came up only prints an exception.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			ImApp.longConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new binder per bind, each returning this same service.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return new XmppServiceBinder();
	}

	/**
	 * Works on a worker thread. The name from XMPPHelper.uploadFileName goes into the message; the
	 * media type is 1 when typeString is in Constants.pictureType, otherwise 2. sendMessage then
	 * queues the send on another worker thread.
	 */
	public void sendFile(final String filePath, final String typeString, final int videotime,
			final Bundle bundle) throws Exception {
		ThreadUtils.runInSubThread(new Runnable() {
			@Override
			public void run() {
				final String fileName = XMPPHelper.uploadFileName(new File(filePath));
				sendMessage(filePath, MessageDao.convertToMessage(fileName, bundle,
						Arrays.asList(Constants.pictureType).contains(typeString) ? 1
								: 2, videotime, getBaseContext(), ""));
			}
		});
	}

	public void downloadFile(Context context, String fileName) throws Exception {
		XMPPHelper.downloadFile(context, fileName);
	}

	/**
	 * Saves the message locally as read, stamped with the current time and own nickname, before
	 * sending. If sendPacket throws, the saved row stays and the error is only printed.
	 */
	public void sendMessage(final String localFilePath, final Message msg) {
		ThreadUtils.runInSubThread(new Runnable() {
			@Override
			public void run() {
				try {
					XMPPConnection con = ImApp.longConnection;
					Sms sms = MessageDao.convertMessageToSms(msg);
					sms.setTime_stamp(DateUtil.TimeStampforDate());
					sms.setUnread(0);
					sms.setName(AppSetting.getNickname(ImApp.getContext()));
					sms.setPacketId(""
							+ DateUtil.getLongtime(sms.getTime_stamp()));
					ImApp.messagedao.saveMessage(sms);
					con.sendPacket(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private class PongTimeoutAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			postConnectionFailed(PONG_TIMEOUT);
			logout();
		}
	}

	/**
	 * Requires a room stored under jid, as getMuc is used without a null check; both status
	 * listeners receive the jid and the group's data.
	 */
	public void initMessageListener(String jid, GroupData groupData) {
		app.getMuc(jid).addUserStatusListener(
				new MyUserStatusListener(jid, app, groupData));
		app.getMuc(jid).addParticipantStatusListener(
				new MyParticipantStatusListener(jid, groupData, app));

	}

}
