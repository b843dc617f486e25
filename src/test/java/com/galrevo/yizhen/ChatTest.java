/*
 * Robolectric tests of the chat part, run against the YiServer and a running XMPP server. setUp
 * gives a logged-in user "me" and a second account "friend". Most tests make the two friends
 * through Prosody, start ImService as "me", and open a separate XMPP connection as the other user
 * (the "phone") to send messages or collect them. Messages, roster changes and the screens'
 * requests all arrive asynchronously, so results are awaited with Backend.waitFor or waitForTexts.
 * The checks then read ImApp.messagedao, ImApp.personlist and the visible texts.
 */
package com.galrevo.yizhen;

import static android.content.Context.LOCATION_SERVICE;
import static com.galrevo.yizhen.Screens.clickRow;
import static com.galrevo.yizhen.Screens.waitForTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galrevo.yizhen.dao.ChatRoom;
import com.galrevo.yizhen.dao.Contact;
import com.galrevo.yizhen.dao.Sms;
import com.galrevo.yizhen.friends.ChatRoomsActivity;
import com.galrevo.yizhen.friends.MembershipActivity;
import com.galrevo.yizhen.friends.MucRoom;
import com.galrevo.yizhen.friends.ValidateFriendActivity;
import com.galrevo.yizhen.message.ChatActivity;
import com.galrevo.yizhen.myltr.LTRShareActivity;
import com.galrevo.yizhen.myltr.LTRShareContentActivity;
import com.galrevo.yizhen.myltr.MedSubTableActivity;
import com.galrevo.yizhen.service.ImService;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.YiServer;
import com.galrevo.yizhen.util.TableUtil;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.view.RecordButton;
import com.galrevo.yizhen.view.pullrefreshview.InviLoadPTRL;
import com.galrevo.yizhen.xmpp.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat (IM) part against the REST stand-in and the XMPP server (prosody, started before the
 * tests, see stubs/prosody): login and roster, messages, friends, group rooms, profiles, tables.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * server is the running YiServer, me is the logged-in user, and friend is the second account.
	 */
	private YiServer server;
	private Account me;
	private Account friend;
	/**
	 * This is set only by tests that start the chat service, and tearDown destroys it.
	 */
	private ServiceController<ImService> chat;

	@Before
	public void setUp() {
		// loggedIn stores my uid and token in the app, as a real login would.
		me = Backend.loggedIn();
		server = YiServer.start();
		friend = server.createAccount("13800000002", "654321");
		// The nickname is set on the account before any test makes the two friends. The first test
		// expects it on the stored contact.
		friend.nickname = "小林";
	}

	@After
	public void tearDown() {
		// Tests that never start the service leave this null.
		if (chat != null) {
			chat.destroy();
		}
		// the destroyed service is not the running one that a later login hands its jid to
		ImApp.imservice = null;
	}

	@Test
	public void serviceLogsInStoresRosterAndLoadsVCard() throws Exception {
		Prosody.befriend(me, friend);
		Prosody.saveNickname(me, "小诊");
		chat = Prosody.startChat(me);
		// The roster contact and the vCard both arrive asynchronously after the service logs in,
		// so the test waits for both.
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ImApp.messagedao.findContact("p" + friend.uid) != null
						&& Constants.vCard != null && "小诊".equals(Constants.vCard.getNickName());
			}
		});
		Contact contact = ImApp.messagedao.findContact("p" + friend.uid);
		assertEquals("小林", contact.getNickname());
		assertEquals(Constants.ISFRIEND, contact.getFriendStatus());
		// myAccount holds the bare "p" plus uid, with no domain.
		assertEquals("p" + me.uid, ImApp.myAccount);
	}

	@Test
	public void textsAndPictureGoBothWaysAndAreStored() throws Exception {
		Prosody.befriend(me, friend);
		chat = Prosody.startChat(me);
		final String friendJid = "p" + friend.uid;
		XMPPConnection phone = Prosody.phone(friend);
		PacketCollector inbox = Prosody.inbox(phone);
		// openChat waits until the friend is in personlist before it opens the chat.
		final ChatActivity screen = openChat(friendJid);

		// The faces' delete key takes a whole "[...]" before the cursor, and a lone "]" alone.
		EditText input = (EditText) screen.findViewById(R.id.input);
		ViewPager faces = (ViewPager) screen.findViewById(R.id.face_pager);
		GridView keys = (GridView) faces.getAdapter().instantiateItem(faces, 0);
		input.setText("好]");
		input.setSelection(2);
		// The cursor is at 2, just after the "]". The delete key, the grid item at ImApp.NUM,
		// removes only that "]", leaving the first character.
		keys.performItemClick(null, ImApp.NUM, 0);
		assertEquals("好", input.getText().toString());
		input.setText("a[微笑]c");
		input.setSelection(5);
		// In "a[微笑]c" the positions run a=0, [=1, then 2 and 3, ]=4, so cursor 5 is just after the
		// "]". The whole bracketed group is removed, leaving "ac".
		keys.performItemClick(null, ImApp.NUM, 0);
		assertEquals("ac", input.getText().toString());

		((EditText) screen.findViewById(R.id.input)).setText("你好，小林");
		screen.findViewById(R.id.send).performClick();
		Message got = Prosody.next(inbox);
		assertEquals("你好，小林", got.getBody());
		// A plain text chat sends "0" for both chatType and messType.
		assertEquals("0", Prosody.ext(got, "chatType"));
		assertEquals("0", Prosody.ext(got, "messType"));

		Prosody.sendText(phone, friend, "小林", me, "收到了");
		waitForTexts(screen, "收到了");
		List<Sms> stored = ImApp.messagedao.findSmsBySessionId(friendJid);
		assertEquals(2, stored.size());
		// The two stored messages come in no fixed order, so the test picks the one whose body is
		// the friend's text.
		Sms received = stored.get(0).getBody().equals("收到了") ? stored.get(0) : stored.get(1);
		assertEquals("小林", received.getName());
		assertEquals(friendJid, received.getFrom_id());

		screen.findViewById(R.id.more).performClick();
		screen.findViewById(R.id.btn_take).performClick();
		// The camera is never run. The test writes 7 bytes to the file named in EXTRA_OUTPUT and
		// reports RESULT_OK, which makes the app upload the picture and send it.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		out.close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		Message picture = Prosody.next(inbox);
		assertEquals("1", Prosody.ext(picture, "messType"));
		// The picture message has messType "1", and its body names the uploaded image. The
		// server's copy must hold the same 7 bytes.
		assertEquals(7, server.image(picture.getBody()).data.length);
		phone.disconnect();
		Screens.show(screen);

		HostActivity recent = HostActivity.with(new MessageFragment());
		// In the recent-messages list, the conversation's last message, the picture, shows as
		// "[图片]".
		waitForTexts(recent, "[图片]");

		ActivityController<ChatActivity> turned = Robolectric.buildActivity(ChatActivity.class,
				screen.getIntent()).setup();
		// The screen is rebuilt from the same intent and then recreated. It must show the stored
		// history again.
		turned.recreate();
		waitForTexts(turned.get(), "收到了");
	}

	@Test
	public void voiceMessagesInARowEachKeepTheirOwnFile() throws Exception {
		Prosody.befriend(me, friend);
		chat = Prosody.startChat(me);
		XMPPConnection phone = Prosody.phone(friend);
		PacketCollector inbox = Prosody.inbox(phone);
		ChatActivity screen = openChat("p" + friend.uid);
		File records = new File(Constants.RECORD_ROOT_PATH);
		// list() returns null when the recordings directory does not exist yet, which counts as 0
		// files.
		int kept = records.list() == null ? 0 : records.list().length;
		record(screen);
		record(screen);
		assertEquals("2", Prosody.ext(Prosody.next(inbox), "messType"));
		assertEquals("2", Prosody.ext(Prosody.next(inbox), "messType"));
		// Each recording adds its own file, so two recordings in a row leave two more files.
		assertEquals(kept + 2, records.list().length);
		phone.disconnect();
	}

	@Test
	public void labTableChosenPreviewedAndSentIntoChat() throws Exception {
		// The report holds two recognised indicators for one date. Only ALT is chosen later.
		server.reports().addRecognised(me, "2016-03-01", "协和医院", "ALT", 85.0, "AST", 30.0);
		Prosody.befriend(me, friend);
		chat = Prosody.startChat(me);
		XMPPConnection phone = Prosody.phone(friend);
		PacketCollector inbox = Prosody.inbox(phone);
		ChatActivity screen = openChat("p" + friend.uid);

		screen.findViewById(R.id.more).performClick();
		screen.findViewById(R.id.btn_form).performClick();
		ActivityController<LTRShareActivity> share = Robolectric.buildActivity(LTRShareActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup();
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The indicator items load asynchronously after the share screen opens.
				return TableUtil.indicatorItems != null && TableUtil.indicatorItems.size() > 0;
			}
		});
		choose(share, R.id.rl_index, "谷丙转氨酶");
		choose(share, R.id.rl_time, "2016-03-01");
		List<String> texts = Screens.visibleTexts(share.get());
		assertTrue(texts.toString(), texts.contains("谷丙转氨酶") && texts.contains("2016-03-01"));

		share.get().findViewById(R.id.rl_preview).performClick();
		Intent preview = shadowOf(share.get()).getNextStartedActivity();
		assertEquals(MedSubTableActivity.class.getName(), preview.getComponent().getClassName());
		MedSubTableActivity shown = Robolectric.buildActivity(MedSubTableActivity.class, preview).setup().get();
		texts = Screens.visibleTexts(shown);
		// The preview shows the date as "16-03-01" and the value together with its unit.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("谷丙转氨酶", "16-03-01", "85.0U/L")));
		share.get().findViewById(R.id.btn_share).performClick();
		final LTRShareActivity sending = share.get();
		Backend.waitFinished(sending);
		Message table = Prosody.next(inbox);
		assertEquals("3", Prosody.ext(table, "messType"));
		assertTrue(table.getBody(), table.getBody().contains("/yiserver/v3/webview/indicator/"));
		// Only the chosen indicator's key is shared.
		assertEquals(Arrays.asList("ALT"), server.reports().shares().get(0).keys);
		phone.disconnect();
	}

	@Test
	public void refusesEmptyTextUnknownPeopleAndStrangersMessages() throws Exception {
		Account stranger = server.createAccount("13800000003", "111111");
		Prosody.befriend(me, friend);
		chat = Prosody.startChat(me);
		ChatActivity screen = openChat("p" + friend.uid);
		screen.findViewById(R.id.send).performClick();
		// An empty input is refused on the device with no request, so the toast is checked
		// straight away.
		assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());

		XMPPConnection strangerPhone = Prosody.phone(stranger);
		Prosody.sendText(strangerPhone, stranger, "陌生人", me, "买药吗");
		XMPPConnection phone = Prosody.phone(friend);
		Prosody.sendText(phone, friend, "小林", me, "在吗");
		waitForTexts(screen, "在吗");
		// The stranger's message is sent before the friend's. Once the friend's message has
		// appeared, nothing is stored for the stranger.
		assertEquals(0, ImApp.messagedao.findSmsBySessionId("p" + stranger.uid).size());

		HostActivity host = HostActivity.with(new ContactsFragment());
		// Searching by a number that has no account gives the "无此联系人" toast.
		host.findViewById(R.id.button_submit).performClick();
		((EditText) host.top().findViewById(R.id.searchText)).setText("13900000000");
		host.top().findViewById(R.id.searchLayout).performClick();
		Backend.waitForToast("无此联系人");
		phone.disconnect();
		strangerPhone.disconnect();
	}

	/** Opens the indicator or date choice, ticks the row with the text and confirms. */
	private static void choose(ActivityController<LTRShareActivity> share, int row, String text) {
		share.get().findViewById(row).performClick();
		LTRShareContentActivity choice = Robolectric.buildActivity(LTRShareContentActivity.class,
				shadowOf(share.get()).getNextStartedActivity()).setup().get();
		ListView list = (ListView) choice.findViewById(R.id.lv);
		// The row is ticked through its ll_listitem view, then the choice is confirmed with
		// button_submit.
		Screens.rowWithText(list, text).findViewById(R.id.ll_listitem).performClick();
		choice.findViewById(R.id.button_submit).performClick();
		// The share screen is paused and resumed, as when the user returns to it from the choice
		// screen.
		share.pause().resume();
	}

	/** The chat with a friend, opened the way the app opens it (UtilTools.startChatActivity). */
	/** Holds the voice button down for a second and lets go. */
	private static void record(ChatActivity screen) throws InterruptedException {
		RecordButton button = (RecordButton) screen.findViewById(R.id.record_button);
		// The voice button is pressed and held. Both the real clock and the main looper's clock
		// advance 1.1 s, so the press lasts over a second by either clock.
		button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(1100);
		Backend.idle(1100);
		button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private ChatActivity openChat(final String jid) {
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// personlist fills only after the roster has arrived, so the test waits for it.
				return ImApp.personlist.containsKey(jid);
			}
		});
		Bundle bundle = new Bundle();
		bundle.putInt("type", 0);
		bundle.putSerializable("person", ImApp.personlist.get(jid));
		// The chat is started from the application context, so its intent is read from the
		// application's shadow and not from an activity's.
		UtilTools.startChatActivity(bundle, ImApp.getContext());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	@Test
	public void groupRoomsListJoinSendAndMembers() throws Exception {
		chat = Prosody.startChat(me);
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The test waits until 9 rooms are stored before opening the room list.
				return ImApp.messagedao.findAllChatRoom().size() == 9;
			}
		});
		XMPPConnection phone = Prosody.phone(friend);
		MultiUserChat hbv = new MultiUserChat(phone, "hbv@conference." + Constants.SERVERDOMAIN);
		// The friend joins the room with the nickname "p" plus the friend's uid, so messages sent
		// in the room reach the hbv object.
		hbv.join("p" + friend.uid);

		HostActivity messages = HostActivity.with(new MessageFragment());
		messages.findViewById(R.id.fragment_message_infos).performClick();
		ChatRoomsActivity rooms = Robolectric.buildActivity(ChatRoomsActivity.class,
				shadowOf(messages).getNextStartedActivity()).setup().get();
		ListView list = ((InviLoadPTRL) rooms.findViewById(R.id.listview)).getRefreshableView();
		List<ChatRoom> all = ImApp.messagedao.findAllChatRoom();
		int row = 0;
		// This finds the room's index in the stored order. In the list, the same room sits one
		// position further down.
		while (!all.get(row).getJid().equals("hbv")) {
			row++;
		}
		list.setSelection(row + 1); // the rooms' order varies, and the row may lie below the screen
		Backend.idle();
		// The row shows the room name with the stored member count in brackets.
		assertTrue(Screens.visibleTexts(list).contains("乙肝群(" + all.get(row).getMemberNum() + "人)"));
		list.performItemClick(null, row + 1, 0);
		ChatActivity screen = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		assertTrue(Screens.visibleTexts(screen).contains("乙肝群"));

		((EditText) screen.findViewById(R.id.input)).setText("大家好");
		screen.findViewById(R.id.send).performClick();
		Message got = hbv.nextMessage(10000);
		while (got.getBody() == null) { // the room's subject, sent on joining
			got = hbv.nextMessage(10000);
		}
		assertEquals("大家好", got.getBody());
		// The room echoes the message from the room JID, with my "p" plus uid as the resource.
		assertEquals("hbv@conference." + Constants.SERVERDOMAIN + "/p" + me.uid, got.getFrom());

		Prosody.sendGroupText(hbv, friend, "欢迎");
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ImApp.messagedao.findSmsBySessionId("hbv").size() >= 2;
			}
		});
		assertEquals(2, ImApp.messagedao.findSmsBySessionId("hbv").size()); // own echo not stored again

		screen.findViewById(R.id.button_submit).performClick();
		final ActivityController<MucRoom> room = Robolectric.buildActivity(MucRoom.class,
				shadowOf(screen).getNextStartedActivity()).setup();
		final ViewPager pages = (ViewPager) room.get().findViewById(R.id.vp_picture);
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				GridView page = (GridView) pages.getChildAt(0);
				// The first member cell is clicked on each try until the detail fragment is
				// present.
				page.performItemClick(page.getChildAt(0), 0, 0); // ignored until a member is in
				return room.get().getSupportFragmentManager().findFragmentById(R.id.containerflg) != null;
			}
		});
		waitForTexts(room.get(), "个人详情");
		// Whichever member's detail appeared, that member's phone is expected again after the
		// screen is recreated.
		String shown = Screens.visibleTexts(room.get()).contains(me.phone) ? me.phone : friend.phone;
		room.recreate(); // the member's detail stays on the recreated screen
		waitForTexts(room.get(), shown);
		MucRoom info = room.get();
		info.findViewById(R.id.member).performClick();
		final MembershipActivity members = Robolectric.buildActivity(MembershipActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The member list must hold exactly the two joined users, me and the friend.
				return ((ListView) members.findViewById(R.id.membership)).getCount() == 2;
			}
		});
		List<String> texts = Screens.visibleTexts(members);
		assertTrue(texts.toString(), texts.contains(friend.phone) && texts.contains(me.phone));
		phone.disconnect();
	}

	@Test
	public void addFriendByPhoneAndAcceptRequestFromValidationList() throws Exception {
		Account stranger = server.createAccount("13800000003", "111111");
		chat = Prosody.startChat(me);
		XMPPConnection phone = Prosody.phone(friend);
		PacketCollector inbox = Prosody.inbox(phone);
		final HostActivity host = HostActivity.with(new ContactsFragment());

		host.findViewById(R.id.button_submit).performClick();
		((EditText) host.top().findViewById(R.id.searchText)).setText(friend.phone);
		host.top().findViewById(R.id.searchLayout).performClick();
		waitForTexts(host, "添加为好友");
		host.top().findViewById(R.id.btn_add).performClick();
		((EditText) host.top().findViewById(R.id.sendmsg)).setText("我是小诊，加个好友");
		host.top().findViewById(R.id.button_submit).performClick();
		// The friend's phone receives the request text as a message body.
		assertEquals("我是小诊，加个好友", Prosody.next(inbox).getBody());
		// The request is complete once the friend's roster holds an entry for me.
		waitForEntry(phone, me);

		XMPPConnection strangerPhone = Prosody.phone(stranger);
		// The stranger asks to subscribe by creating a roster entry for my full JID.
		strangerPhone.getRoster().createEntry("p" + me.uid + "@" + Constants.SERVERDOMAIN, "", null);
		final String strangerJid = "p" + stranger.uid;
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The incoming request is stored as a validation contact before the list is
				// opened.
				return ImApp.messagedao.findValidateContact(strangerJid) != null;
			}
		});
		host.findViewById(R.id.fragment_contacts_infos2).performClick();
		final ValidateFriendActivity requests = Robolectric.buildActivity(ValidateFriendActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		List<String> texts = Screens.visibleTexts(requests);
		assertTrue(texts.toString(), texts.contains(stranger.phone) && texts.contains("添加"));
		ListView list = ((InviLoadPTRL) requests.findViewById(R.id.listview)).getRefreshableView();
		clickRow(list, stranger.phone);
		waitForTexts(requests, "通过验证");
		requests.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.btn_add).performClick();
		final Roster strangerRoster = strangerPhone.getRoster();
		final String myJid = "p" + me.uid + "@" + Constants.SERVERDOMAIN;
		// the request is answered in two presence steps: "to" first, then "both"
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RosterEntry entry = strangerRoster.getEntry(myJid);
				return entry != null && entry.getType() == RosterPacket.ItemType.both;
			}
		});
		// After acceptance, the stranger is stored as a friend.
		assertEquals(Constants.ISFRIEND, ImApp.messagedao.findContact(strangerJid).getFriendStatus());
		phone.disconnect();
		strangerPhone.disconnect();
	}

	@Test
	public void personDetailShowsProfileAndNearbyListsUsers() throws Exception {
		friend.gender = "1";
		// Both users take the same medicine, and the friend is female and near the location set
		// below.
		friend.currentMedicines.add("恩替卡韦");
		friend.currentSymptoms.add("乏力");
		me.currentMedicines.add("恩替卡韦");
		friend.latitude = 39.91;
		friend.longitude = 116.40;
		Prosody.befriend(me, friend);
		chat = Prosody.startChat(me);
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ImApp.messagedao.findContact("p" + friend.uid) != null;
			}
		});
		HostActivity host = HostActivity.with(new ContactsFragment());
		waitForTexts(host, friend.phone);
		clickRow(((InviLoadPTRL) host.findViewById(R.id.listview)).getRefreshableView(), friend.phone);
		waitForTexts(host, "恩替卡韦");
		List<String> texts = Screens.visibleTexts(host.top());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
				friend.phone, "女", "50%", "乏力", "发消息")));
		host.top().findViewById(R.id.btn_back).performClick();

		LocationManager locations = (LocationManager) host.getSystemService(LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.90);
		here.setLongitude(116.41);
		// The GPS location is set close to the friend's coordinates before the nearby search runs.
		shadowOf(locations).simulateLocation(here);
		host.findViewById(R.id.button_submit).performClick();
		host.top().findViewById(R.id.activity_addfriends_nearbyfriends).performClick();
		waitForTexts(host, "小林");
		// The location the app found is now saved on my account on the server.
		assertEquals(39.90, me.latitude, 0.001);
	}

	private static void waitForEntry(final XMPPConnection phone, Account of) throws Exception {
		// Roster entries are keyed by the full JID, "p" plus uid, then "@" and the server domain.
		final String jid = "p" + of.uid + "@" + Constants.SERVERDOMAIN;
		Prosody.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return phone.getRoster().getEntry(jid) != null;
			}
		});
	}
}
