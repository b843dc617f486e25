package com.galrevo.yizhen.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.DateUtil;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.xmpp.Constants;
import com.galrevo.yizhen.xmpp.MsgExtension;

import de.greenrobot.dao.AbstractDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDao {

	public static final String[] STATUS = { "success", "refused", "fail",
			"wait" };// 消息送达成功，被阻止，发送失败，等待发送

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.yaxim.chat";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.yaxim.chat";

	/**
	 * Compared with the Bundle's "type" int and the numeric "chatType" extension; any value other
	 * than CHAT is treated as group chat.
	 */
	public static final int CHAT = 0;
	public static final int GROUPCHAT = 1;

	public static final int BIGTABLE = 3;
	public static final int PICTURE = 1;
	public static final int VIDEO = 2;

	/**
	 * Values of the Sms unread column: findUnreadMessage counts UNREAD rows and
	 * updateUnreadMessage sets them to READ.
	 */
	public static final int UNREAD = 1;
	public static final int READ = 0;

	/**
	 * Also used as the ValidateContact read flag: Isread equal to NOTFROMME (1) means an unread
	 * request, and updateValidateReadStatus sets it to FROMME (0).
	 */
	public static final int NOTFROMME = 1;
	public static final int FROMME = 0;

	public static final int ALLLTRRIVACY = 0;
	public static final int FRIENDLTRPRIVACY = 1;
	public static final int SELFLTRPRIVACY = 2;

	public static final int ALLDISEASEPRIVACY = 0;
	public static final int FRIENDDISEASEPRIVACY = 1;
	public static final int SELFDISEASEPRIVACY = 2;

	public static final int ALLMEDICINEPRIVACY = 0;
	public static final int FRIENDMEDICINEPRIVACY = 1;
	public static final int SELFMEDICINEPRIVACY = 2;

	public static final int HASWEHAT = 0;
	public static final int NOTWECHAT = 1;

	// 消息类型....
	public static final int NORMAL = 0;

	/**
	 * These fields are filled once by getSession from the constructor, so each MessageDao instance
	 * holds its own helper, database handle and session.
	 */
	private Context context;
	private SQLiteDatabase db;
	private DaoSession session;
	private ContactDao contactDao;
	private RecentContactDao recentContactDao;
	private ChatRoomDao chatRoomDao;
	private ValidateContactDao validateContactDao;
	private SmsDao smsDao;

	/**
	 * Opens the database as soon as the object is built, so every other method can use the cached
	 * DAOs.
	 */
	public MessageDao(Context context) {
		this.context = context;
		getSession();

	}

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * createAllTables is called with ifNotExists set to true, so existing tables and rows are
	 * kept. The returned session is ignored by the constructor; the cached DAO fields are what the
	 * other methods use.
	 */
	private DaoSession getSession() {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
				"im.db", null);
		db = helper.getWritableDatabase();
		DaoMaster.createAllTables(db, true);
		DaoMaster master = new DaoMaster(db);
		session = master.newSession();

		contactDao = session.getContactDao();
		recentContactDao = session.getRecentContactDao();
		validateContactDao = session.getValidateContactDao();
		chatRoomDao = session.getChatRoomDao();
		smsDao = session.getSmsDao();
		return session;
	}

	/**
	 * Replaces the whole chat-room table: all rows are deleted first, then the list is inserted.
	 * Any exception is printed and swallowed, and because the notify comes after the loop, a
	 * failing insert also skips the notification.
	 */
	public void saveChatRoom(List<ChatRoom> chatRoomlist) {
		try {
			chatRoomDao.deleteAll();
			for (ChatRoom chatRoom : chatRoomlist) {
				chatRoomDao.insert(chatRoom);
			}

			Uri uri = Uri.parse("content://" + ChatRoomDao.class.getName());

			context.getContentResolver().notifyChange(uri, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The stored row is found by jid and its primary key is copied onto room, so update()
	 * overwrites that row. If no row has this jid, nothing is written and no notification is sent.
	 */
	public void updateChatRoom(ChatRoom room) {

		List<ChatRoom> list = chatRoomDao.queryBuilder()
				.where(ChatRoomDao.Properties.Jid.eq(room.getJid())).list();
		if (list != null && list.size() > 0) {
			ChatRoom chatroom = list.get(0);
			room.setId(chatroom.getId());
			chatRoomDao.update(room);

			Uri uri = Uri.parse("content://" + ChatRoomDao.class.getName());

			context.getContentResolver().notifyChange(uri, null);

		}

	}

	/**
	 * Marks every unread subscription request of this account as read. The validate-contact URI is
	 * notified even when nothing matched.
	 */
	public void updateValidateReadStatus() {

		List<ValidateContact> list = validateContactDao
				.queryBuilder()
				.where(ValidateContactDao.Properties.FriendStatus
						.eq(Constants.SUBSCRIBE),
						ValidateContactDao.Properties.UserId
								.eq(ImApp.myAccount),
						ValidateContactDao.Properties.Isread.eq(NOTFROMME))
				.list();

		for (ValidateContact contact : list) {
			contact.setIsread(FROMME);
			validateContactDao.update(contact);

		}

		Uri uri = Uri.parse("content://" + ValidateContactDao.class.getName());

		context.getContentResolver().notifyChange(uri, null);

	}

	/**
	 * Returns the first row with this jid, or null; chat-room rows are not filtered by account.
	 */
	public ChatRoom findChatRoom(String jid) {

		List<ChatRoom> list = chatRoomDao.queryBuilder()
				.where(ChatRoomDao.Properties.Jid.eq(jid)).list();
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;

	}

	/**
	 * For rooms with no stored last message, the newest Sms of that room fills lastMsg and msgTime
	 * on the returned objects only; nothing is written back. Any exception yields an empty list.
	 */
	public List<ChatRoom> findAllChatRoom() {

		List<ChatRoom> list = null;
		try {
			list = chatRoomDao.loadAll();

			for (ChatRoom room : list) {
				if (room.getLastMsg() == null) {
					Sms lastsms = findLastRoomSm(room.getJid());
					if (lastsms != null) {
						room.setLastMsg(lastsms.getBody());
						room.setMsgTime(lastsms.getTime_stamp());
					}
				}
			}
		} catch (Exception e) {
			list = new ArrayList<ChatRoom>();
		}
		return list;

	}

	/**
	 * The name is wrapped in % for LIKE, so a % or _ inside name also acts as a wildcard.
	 */
	public List<ChatRoom> findChatRoomByName(String name) {
		return chatRoomDao.queryBuilder()
				.where(ChatRoomDao.Properties.Nickname.like("%" + name + "%"))
				.list();

	}

	/**
	 * Sorted by the numeric Time column descending, so element 0 is the newest message of the
	 * session; this query matches the session id alone.
	 */
	public Sms findLastRoomSm(String jid) {

		List<Sms> smsList = smsDao.queryBuilder()
				.where(SmsDao.Properties.Session_id.eq(jid))
				.orderDesc(SmsDao.Properties.Time).list();
		if (smsList != null && smsList.size() > 0) {
			return smsList.get(0);
		}

		return null;

	}

	public List<RecentContact> findRecentContactByName(String name) {
		return recentContactDao.queryBuilder()
				.where(RecentContactDao.Properties.Username.like("%" + name
						+ "%"),
						RecentContactDao.Properties.UserId
								.eq(ImApp.myAccount)).list();

	}

	/**
	 * Deletes by primary key, so contact must carry the id of a stored row.
	 */
	public void deleteRecentContact(RecentContact contact) {

		recentContactDao.deleteByKey(contact.getId());
		Uri recuri = Uri.parse("content://"
				+ RecentContactDao.class.getName());
		context.getContentResolver().notifyChange(recuri, null);

	}

	/**
	 * Similarity is a half-open range: min 60 and max 80 match 60 through 79, not 80.
	 */
	public List<Contact> findContactByName(String name, int min, int max) {

		return contactDao.queryBuilder()
				.where(ContactDao.Properties.UserId.eq(ImApp.myAccount),
						ContactDao.Properties.Username
								.like("%" + name + "%"),
						ContactDao.Properties.Similarity.ge(min),
						ContactDao.Properties.Similarity.lt(max)).list();

	}

	/**
	 * The Bundle must hold "type"; for CHAT it must also hold a JidInfos under "person", otherwise
	 * a ChatRoom under "room", or the getJid calls below throw NullPointerException.
	 */
	public static Message convertToMessage(String body, Bundle bundle,
			int messType, int messTime, Context context, String tableTitle) {
		Message msg = null;

		int chatType = bundle.getInt("type");
		JidInfos person = null;
		ChatRoom room = null;
		if (chatType == CHAT) {
			person = (JidInfos) bundle.getSerializable("person");
		} else {
			room = (ChatRoom) bundle.getSerializable("room");
		}
		msg = new Message();
		msg.setFrom(ImApp.myAccount + "@" + Constants.SERVERDOMAIN);

		String toJid = null;
		// A single-chat target gets the server domain appended, e.g. "u2" becomes "u2@" plus
		// SERVERDOMAIN; a room jid is mapped by UtilTools.getRoomJid.
		if (chatType == CHAT) {
			toJid = person.getJid() + "@" + Constants.SERVERDOMAIN;
		}else{
			toJid = UtilTools.getRoomJid(room.getJid());
		}
		if (chatType == CHAT) {
			 String nickName = AppSetting.getNickname(context);
		} else {
			String roomNickName = room.getNickname();
		}
		msg.setTo(toJid);
		msg.setType(chatType == CHAT ? Message.Type.chat : Message.Type.groupchat);
		msg.setBody(body);

		// The extensions carry the metadata that convertMessageToSms reads back by the same names.
		addExtension(body, msg, bundle, messType, messTime);
		return msg;
	}

	/**
	 * Every value is attached as a string; personJID is the bare account without a domain, and
	 * ReadOrNot is always "1".
	 */
	private static void addExtension(String body, Message msg,
			Bundle bundle, int messType, int messTime) {
		int chatType = bundle.getInt("type");
		JidInfos person = null;
		ChatRoom room = null;
		if (chatType == CHAT) {
			person = (JidInfos) bundle.getSerializable("person");
		} else {
			room = (ChatRoom) bundle.getSerializable("room");
		}

		msg.addExtension(new MsgExtension("personJID", ImApp.myAccount));
		msg.addExtension(new MsgExtension("toPersonJID", chatType == CHAT ? person
				.getJid() : room.getJid()));
		msg.addExtension(new MsgExtension("personNickName", UtilTools.getPersonName()));
		msg.addExtension(new MsgExtension("personImageUrl", APIManager.getAvatarURL(AppSetting.getPicture
				(ImApp.getContext()))));
		// Sent as the numeric string "0" or "1", which convertMessageToSms parses with
		// Integer.parseInt and compares with CHAT.
		msg.addExtension(new MsgExtension(
				"chatType", "" + chatType));
		msg.addExtension(new MsgExtension("messType", messType + ""));
		msg.addExtension(new MsgExtension("timeStamp", DateUtil
				.TimeStampforDate()));
		msg.addExtension(new MsgExtension("messTime", messTime + ""));
		msg.addExtension(new MsgExtension("messTableTitle", UtilTools
				.getPersonName() + "的识别结果"));
		msg.addExtension(new MsgExtension("ReadOrNot", "1"));

	}

	/**
	 * Builds the same metadata as JSON, with some differences: chatType is the text "chat" or
	 * "groupchat", timeStamp is the current time in milliseconds, and "to" gets the server domain
	 * only for single chat. On a JSONException the fields put so far are still returned.
	 */
	private static String convertToJson(String body, Bundle bundle,
			int messType, int messTime, Context context) {
		JSONObject obj = new JSONObject();

		int chatType = bundle.getInt("type");
		JidInfos person = null;
		ChatRoom room = null;
		if (chatType == CHAT) {
			person = (JidInfos) bundle.getSerializable("person");
		} else {
			room = (ChatRoom) bundle.getSerializable("room");
		}

		try {
			obj.put("personJID", ImApp.myAccount);
			obj.put("toPersonJID", chatType == CHAT ? person.getJid() : room
					.getJid());
			obj.put("personNickName", chatType == CHAT ? 
					  AppSetting.getNickname(context) : room.getNickname());
			obj.put("personImageUrl", APIManager.getAvatarURL(AppSetting.getPicture
					(context)));

			obj.put(
					"chatType",
					chatType == CHAT ? "chat"
							: "groupchat");
			obj.put("messType", messType);
			obj.put("body", body);
			obj.put("timeStamp", System.currentTimeMillis());
			obj.put("to", chatType == CHAT ? person.getJid()
					+ "@" + Constants.SERVERDOMAIN : room.getJid());
			obj.put("messTime", messTime);
			obj.put("ReadOrNot", NOTFROMME);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Keeps everything before the last '@', so "u2@host" becomes "u2". A user string with no '@'
	 * makes substring(0, -1) throw StringIndexOutOfBoundsException.
	 */
	public static Contact convertEntryToContact(RosterEntry entry) {
		Contact contact = new Contact();

		String user = entry.getUser();
		contact.setJid(user.substring(0, user.lastIndexOf("@")));
		contact.setStatus(Constants.ISFRIEND);

		return contact;

	}

	/**
	 * If any required extension is missing or not numeric, the exception is printed and a partly
	 * filled Sms is returned; other Throwables are swallowed silently.
	 */
	public static Sms convertMessageToSms(Message msg) {

		Sms sms = new Sms();
		try {
			String from = getExtensionVal(msg, "personJID");
			String to = getExtensionVal(msg, "toPersonJID");
			String chatType = getExtensionVal(msg, "chatType");
			// In single chat the packet's own from/to addresses replace the extension values,
			// reduced to bare names by getJidName.
			if (Integer.parseInt(chatType) == CHAT) {
				// 单聊时以报文的from/to为准
				if (!TextUtils.isEmpty(msg.getFrom())) {
					from = getJidName(msg.getFrom());
				}
				if (!TextUtils.isEmpty(msg.getTo())) {
					to = getJidName(msg.getTo());
				}
			}

			// 处理body
			String body = msg.getBody();

			// The raw body is stored as body, file path and table URL; body itself is replaced at
			// the end by UtilTools.getMsgBody once every other field is set.
			sms.setBody(body);
			sms.setFile_path(body);
			sms.setFrom_id(from);
			sms.setSession_id(!to.equals(ImApp.myAccount) ? to : from);
			sms.setTime_stamp(getExtensionVal(msg, "timeStamp"));
			sms.setMsg_type(Integer
					.parseInt(getExtensionVal(msg, "messType")));
			sms.setType(Integer.parseInt(chatType) == CHAT ? "chat"
					: "groupchat");
			sms.setVoice_time(getExtensionVal(msg, "messTime"));
			String headUrl = getExtensionVal(msg, "personImageUrl");
			// A relative image path is turned into a full URL by APIManager.getAvatarURL; values
			// already starting with "http" are kept.
			if (headUrl != null && !headUrl.startsWith("http"))
				headUrl = APIManager.getAvatarURL(headUrl);
			sms.setHead_pictureUrl(headUrl);
			// Concatenating with "" turns a null nickname into the text "null" rather than a null
			// field.
			sms.setName(getExtensionVal(msg, "personNickName") + "");
			sms.setTableUrl(msg.getBody());
			// Without a packet id the time stamp string stands in, so saveMessage can still skip
			// duplicates.
			sms.setPacketId(TextUtils.isEmpty(msg.getPacketID()) ? sms
					.getTime_stamp() + "" : msg.getPacketID());
			sms.setUserId(ImApp.myAccount);

			sms.setBody(UtilTools.getMsgBody(sms));

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}

		return sms;

	}

	/**
	 * The resource after '/' is cut first, then the domain after the last '@': "u2@host/phone"
	 * gives "u2@host", then "u2". A string with neither is returned unchanged.
	 */
	private static String getJidName(String jid) {
		int slash = jid.indexOf("/");
		String bare = slash >= 0 ? jid.substring(0, slash) : jid;
		int at = bare.lastIndexOf("@");
		return at >= 0 ? bare.substring(0, at) : bare;
	}

	/**
	 * Looks the extension up by element name in the "jabber:client" namespace; when it is absent,
	 * extension is null and getValue throws NullPointerException, which convertMessageToSms
	 * catches.
	 */
	public static String getExtensionVal(Message msg, String name) {
		MsgExtension extension = (MsgExtension) msg.getExtension(name,
				"jabber:client");

		return extension.getValue();
	}

	/**
	 * Does nothing for a room not already stored. Only the room row is written here, with status
	 * ISADD; the self Contact is attached to the room object in memory.
	 */
	public void joinRoom(String jid) {

		ChatRoom room = findChatRoom(jid);
		if (room == null) {
			return;
		}

		Contact contact = new Contact(ImApp.myAccount, Constants.SELF,
				AppSetting.getPicture(context), ImApp.myAccount
						.substring(1), 100, AppSetting
						.getUsername(context), AppSetting.getNickname(context),
				AppSetting.getIntroduction(context), Constants.SELF,
				ImApp.myAccount);

		room.setStatus(Constants.ISADD);
		contact.setChatRoom(room);
		chatRoomDao.update(room);

		Uri uri = Uri.parse("content://" + ChatRoomDao.class.getName());
		context.getContentResolver().notifyChange(uri, null);

	}

	/**
	 * Deletes this account's contacts one row at a time; rows of other accounts stay.
	 */
	public void deleteAllContact() {
		List<Contact> list = contactDao.queryBuilder()
				.where(ContactDao.Properties.UserId.eq(ImApp.myAccount))
				.list();
		for (Contact contact : list) {
			contactDao.delete(contact);
		}
		Uri uri = Uri.parse("content://" + ContactDao.class.getName());
		context.getContentResolver().notifyChange(uri, null);

	}

	/**
	 * The raw AbstractDao gives no compile-time check that t matches the DAO's entity type.
	 */
	public <T> void saveContact(T t, AbstractDao dao) {
		dao.insert(t);

	}

	/**
	 * Inserts directly, with no duplicate check, no userId set and no notification, unlike
	 * saveAndUpdateValidateContact.
	 */
	public void saveValidateContact(ValidateContact contact) {

		validateContactDao.insert(contact);

	}

	public Contact findContact(String jid) {

		List<Contact> list = contactDao
				.queryBuilder()
				.where(ContactDao.Properties.Jid.eq(jid),
						ContactDao.Properties.UserId.eq(ImApp.myAccount))
				.list();

		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;

	}

	public RecentContact findRecentContact(String jid) {

		List<RecentContact> list = recentContactDao
				.queryBuilder()
				.where(RecentContactDao.Properties.Jid.eq(jid),
						RecentContactDao.Properties.UserId
								.eq(ImApp.myAccount))
				.list();

		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;

	}

	/**
	 * Uses the same filter as updateValidateReadStatus, so right after that call this count is 0
	 * until a new unread request arrives.
	 */
	public int getSubscribeFriendsCount() {

		List<ValidateContact> list = validateContactDao
				.queryBuilder()
				.where(ValidateContactDao.Properties.FriendStatus
						.eq(Constants.SUBSCRIBE),
						ValidateContactDao.Properties.UserId.eq(ImApp.myAccount),
						ValidateContactDao.Properties.Isread.eq(NOTFROMME)).list();

		return list != null ? list.size() : 0;

	}

	public ValidateContact findValidateContact(String jid) {

		List<ValidateContact> list = validateContactDao
				.queryBuilder()
				.where(ValidateContactDao.Properties.Jid.eq(jid),
						ValidateContactDao.Properties.UserId
								.eq(ImApp.myAccount)).list();

		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;

	}

	/**
	 * A stored contact's own status wins; otherwise any validate row for the jid, whatever its
	 * status, reports SUBSCRIBE; otherwise NOTFRIEND.
	 */
	public int findContactStatus(String jid) {

		List<Contact> list = contactDao
				.queryBuilder()
				.where(ContactDao.Properties.Jid.eq(jid),
						ContactDao.Properties.UserId.eq(ImApp.myAccount))
				.list();

		if (list != null && list.size() > 0) {
			return list.get(0).getFriendStatus();
		}

		if (findValidateContact(jid) != null) {
			return Constants.SUBSCRIBE;
		}
		return Constants.NOTFRIEND;
	}

	/**
	 * A query exception yields an empty list instead of propagating.
	 */
	public List<Contact> findAllContact() {

		List<Contact> list = null;
		try {
			list = contactDao.queryBuilder()
					.where(ContactDao.Properties.UserId.eq(ImApp.myAccount))
					.list();
		} catch (Exception e) {
			list = new ArrayList<Contact>();
		}

		return list;

	}

	public List<Contact> findContactBySimilarity(int min, int max) {

		return contactDao.queryBuilder()
				.where(ContactDao.Properties.UserId.eq(ImApp.myAccount),
						ContactDao.Properties.Similarity.ge(min),
						ContactDao.Properties.Similarity.lt(max)).list();

	}

	/**
	 * Returns every request state except NOTFRIEND.
	 */
	public List<ValidateContact> findAllValidateContact() {

		List<ValidateContact> list = validateContactDao
				.queryBuilder()
				.where(ValidateContactDao.Properties.UserId.eq(ImApp.myAccount),
						ValidateContactDao.Properties.FriendStatus
								.notEq(Constants.NOTFRIEND)).list();

		if (list == null) {
			list = new ArrayList<ValidateContact>();
		}
		return list;

	}

	public List<RecentContact> findAllRecentContact() {

		List<RecentContact> list = recentContactDao.queryBuilder()
				.where(RecentContactDao.Properties.UserId.eq(ImApp.myAccount))
				.list();

		if (list == null) {
			list = new ArrayList<RecentContact>();
		}
		return list;

	}

	/**
	 * Upsert keyed by jid within this account: an existing row's id is copied so the update
	 * overwrites it, and only new rows get userId set here. A null jid writes nothing and sends no
	 * notification.
	 */
	public void saveAndUpdateRecentContact(RecentContact contact) {

		if (contact.getJid() != null) {
			RecentContact tempcontact = findRecentContact(contact.getJid());
			if (tempcontact != null) {
				contact.setId(tempcontact.getId());
				updateContact(contact, recentContactDao);
			} else {
				contact.setUserId(ImApp.myAccount);
				saveContact(contact, recentContactDao);
			}

			Uri uri = Uri.parse("content://"
					+ RecentContactDao.class.getName());

			context.getContentResolver().notifyChange(uri, null);
		}

	}

	/**
	 * Unlike the recent and validate variants, userId is set on both the update and insert paths.
	 */
	public void saveAndUpdateContact(Contact contact) {

		if (contact.getJid() != null) {

			Contact tempcontact = findContact(contact.getJid());
			contact.setUserId(ImApp.myAccount);
			if (tempcontact != null) {
				contact.setId(tempcontact.getId());
				updateContact(contact, contactDao);
			} else {
				saveContact(contact, contactDao);
			}

			Uri uri = Uri.parse("content://" + ContactDao.class.getName());

			context.getContentResolver().notifyChange(uri, null);
		}

	}

	public void saveAndUpdateValidateContact(ValidateContact contact) {

		if (contact.getJid() != null) {
			ValidateContact tempcontact = findValidateContact(contact.getJid());

			if (tempcontact != null) {
				contact.setId(tempcontact.getId());
				updateContact(contact, validateContactDao);
			} else {
				contact.setUserId(ImApp.myAccount);
				saveContact(contact, validateContactDao);
			}

			Uri uri = Uri.parse("content://"
					+ ValidateContactDao.class.getName());

			context.getContentResolver().notifyChange(uri, null);

		}

	}

	/**
	 * Removes the first matching contact and recent-contact rows, then updateContactStatus still
	 * updates the in-memory person cache and any validate row, and notifies all three URIs.
	 */
	public void deleteContact(String jid, int status) {

		List<Contact> list = contactDao
				.queryBuilder()
				.where(ContactDao.Properties.Jid.eq(jid),
						ContactDao.Properties.UserId.eq(ImApp.myAccount))
				.list();

		if (list != null && list.size() > 0) {

			contactDao.delete(list.get(0));
		}

		List<RecentContact> recentlist = recentContactDao
				.queryBuilder()
				.where(RecentContactDao.Properties.Jid.eq(jid),
						RecentContactDao.Properties.UserId
								.eq(ImApp.myAccount)).list();

		if (recentlist != null && recentlist.size() > 0) {

			recentContactDao.delete(recentlist.get(0));
		}

		updateContactStatus(jid, status);

	}

	/**
	 * Relies on the primary key already set on t to pick the row to overwrite.
	 */
	public <T> void updateContact(T t, AbstractDao dao) {

		dao.update(t);

	}

	/**
	 * Applies one status to the ImApp.personlist cache and to the first matching row in each of
	 * the contact, validate and recent tables; each table's URI is notified whether or not a row
	 * changed.
	 */
	public void updateContactStatus(String jid, int status) {

		JidInfos person = ImApp.personlist.get(jid);
		if (person != null) {

			person.friendStatus = status;
			ImApp.personlist.put(person.jid, person);
		}

		List<Contact> list = contactDao
				.queryBuilder()
				.where(ContactDao.Properties.Jid.eq(jid),
						ContactDao.Properties.UserId.eq(ImApp.myAccount))
				.list();

		if (list != null && list.size() > 0) {

			Contact c = list.get(0);
			c.setFriendStatus(status);
			contactDao.update(c);

		}

		Uri uri = Uri.parse("content://" + ContactDao.class.getName());

		context.getContentResolver().notifyChange(uri, null);

		List<ValidateContact> vallist = validateContactDao
				.queryBuilder()
				.where(ValidateContactDao.Properties.Jid.eq(jid),
						ValidateContactDao.Properties.UserId
								.eq(ImApp.myAccount)).list();

		if (vallist != null && vallist.size() > 0) {

			ValidateContact valContact = vallist.get(0);
			valContact.setFriendStatus(status);
			validateContactDao.update(valContact);

		}

		Uri valuri = Uri
				.parse("content://" + ValidateContactDao.class.getName());

		context.getContentResolver().notifyChange(valuri, null);

		List<RecentContact> recentlist = recentContactDao
				.queryBuilder()
				.where(RecentContactDao.Properties.Jid.eq(jid),
						RecentContactDao.Properties.UserId
								.eq(ImApp.myAccount)).list();

		if (recentlist != null && recentlist.size() > 0) {

			RecentContact recentContact = recentlist.get(0);
			recentContact.setFriendStatus(status);
			recentContactDao.update(recentContact);

		}

		Uri recuri = Uri.parse("content://"
				+ RecentContactDao.class.getName());

		context.getContentResolver().notifyChange(recuri, null);

	}

	/**
	 * saveMessage uses this to skip packet ids already stored for this account.
	 */
	public List<Sms> findSms(String packetId) {

		List<Sms> list = smsDao
				.queryBuilder()
				.where(SmsDao.Properties.PacketId.eq(packetId),
						SmsDao.Properties.UserId.eq(ImApp.myAccount)).list();

		return list;

	}

	/**
	 * A message is stored only if its packet id is new; a duplicate is ignored silently. Any
	 * exception, including a null type, is printed and swallowed.
	 */
	public void saveMessage(Sms sms) {

		try {
			List<Sms> list = findSms(sms.getPacketId());

			if (list == null || list.size() <= 0) {
				sms.setUserId(ImApp.myAccount);

				
				// Time holds the time stamp string converted to a long, the column that the
				// newest-message queries sort on.
				sms.setTime(DateUtil.getLongtime(sms.getTime_stamp()));
				smsDao.insert(sms);

				Uri uri = Uri.parse("content://" + SmsDao.class.getName());

				context.getContentResolver().notifyChange(uri, null);
				// A group message also becomes its room's last message; updateChatRoom sends a
				// second notification, for the chat-room URI.
				if (sms.getType().equals("groupchat")) {

					ChatRoom room = findChatRoom(sms.getSession_id());
					if (room != null) {
						room.setLastMsg(sms.getBody());
						room.setMsgTime(sms.getTime_stamp());
						updateChatRoom(room);
					}

				}

				// A single-chat message refreshes the recent-contact entry built from the stored
				// contact of the session peer.
				if (sms.getType().equals("chat")) {
					
					
					RecentContact contact;
						contact = UtilTools.copyFromContact(findContact(sms.getSession_id()));
					
					
					contact.setMsgTime(sms.getTime_stamp());
					contact.setLastMsg(sms.getBody());
					saveAndUpdateRecentContact(contact);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any chatType other than CHAT is counted as group chat.
	 */
	public int findUnreadMessage(String jid, int chatType) {

		String type;

		if (chatType == CHAT) {
			type = "chat";
		} else
			type = "groupchat";

		List<Sms> list = null;

		// The all-sessions branch runs only for a null jid; an empty string falls through to the
		// per-session query.
		if (TextUtils.isEmpty(jid) && jid == null) {

			list = smsDao
					.queryBuilder()
					.where(SmsDao.Properties.UserId.eq(ImApp.myAccount),
							SmsDao.Properties.Type.eq(type),
							SmsDao.Properties.Unread.eq(UNREAD)).list();

			Map<String, Sms> map = new HashMap<String, Sms>();
			// Across all sessions, group chat returns the number of rooms with unread messages,
			// not the message count: 5 unread in room A and 2 in room B give 2. Single chat
			// returns the total unread message count.
			if (chatType == GROUPCHAT) {

				for (Sms sms : list) {

					map.put(sms.getSession_id(), sms);
				}

				return map.size();
			}

		} else
			list = smsDao
					.queryBuilder()
					.where(SmsDao.Properties.Session_id.eq(jid),
							SmsDao.Properties.UserId.eq(ImApp.myAccount),
							SmsDao.Properties.Unread.eq(UNREAD),
							SmsDao.Properties.Type.eq(type)).list();

		return list != null ? list.size() : 0;

	}

	public List<Sms> findSmsBySessionId(String session_id) {

		List<Sms> list = smsDao
				.queryBuilder()
				.where(SmsDao.Properties.Session_id.eq(session_id),
						SmsDao.Properties.UserId.eq(ImApp.myAccount)).list();

		return list;

	}

	/**
	 * Returns the newest message by Time, or null when the session has none.
	 */
	public Sms findLastSmsBySessionId(String session_id) {

		List<Sms> list = smsDao
				.queryBuilder()
				.where(SmsDao.Properties.Session_id.eq(session_id),
						SmsDao.Properties.UserId.eq(ImApp.myAccount))
				.orderDesc(SmsDao.Properties.Time).list();

		return list.size() > 0 ? list.get(0) : null;

	}

	/**
	 * Marks every unread message of the session as read, whatever its type, one row at a time; the
	 * Sms URI is notified even when nothing changed.
	 */
	public void updateUnreadMessage(String jid) {

		List<Sms> list = smsDao
				.queryBuilder()
				.where(SmsDao.Properties.Session_id.eq(jid),
						SmsDao.Properties.UserId.eq(ImApp.myAccount),
						SmsDao.Properties.Unread.eq(UNREAD)).list();
		for (Sms sms : list) {
			sms.setUnread(READ);
			smsDao.update(sms);
		}

		Uri uri = Uri.parse("content://" + SmsDao.class.getName());

		context.getContentResolver().notifyChange(uri, null);

	}

}
