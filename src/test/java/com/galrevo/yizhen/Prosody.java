package com.galrevo.yizhen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import com.galrevo.yizhen.service.ImService;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.XmppAccounts;

import java.util.concurrent.Callable;

import com.galrevo.yizhen.util.DateUtil;
import com.galrevo.yizhen.xmpp.MsgExtension;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper for chat against the XMPP server (prosody, stubs/prosody, started before the
 * tests): the app's chat service started as ImApp starts it, and other users' phones as plain
 * Smack connections.
 */
public class Prosody {

	/**
	 * ImService as ImApp starts it (no one logged in yet), then the user logs in on the login
	 * screen: the service logs in with the jid that the login answer gave.
	 */
	public static ServiceController<ImService> startChat(Account me) {
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		final ServiceController<ImService> service = Robolectric.buildService(ImService.class, started)
				.create().startCommand(0, 1);
		// its first try, with no jid stored, has connected
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(service.get(), "conn") != null;
			}
		});
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.type(login, R.id.et_username, me.phone);
		Screens.type(login, R.id.et_pwd, me.password);
		login.findViewById(R.id.btn_login).performClick();
		final String user = XmppAccounts.jid(me) + "@";
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ImApp.longConnection != null && ImApp.longConnection.isAuthenticated()
						&& ImApp.longConnection.getUser().startsWith(user);
			}
		});
		return service;
	}

	/** Another user's phone: a connection logged in as that user. */
	public static XMPPConnection phone(Account a) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222,
				XmppAccounts.DOMAIN);
		config.setRosterLoadedAtLogin(true);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		c.login(XmppAccounts.jid(a), XmppAccounts.PASSWORD, "phone");
		return c;
	}

	/** Makes a and b friends (both ways), as accepted requests leave them. */
	public static void befriend(Account a, Account b) throws Exception {
		final XMPPConnection ca = phone(a);
		final XMPPConnection cb = phone(b);
		ca.getRoster().createEntry(XmppAccounts.jid(b) + "@" + XmppAccounts.DOMAIN, "", null);
		cb.getRoster().createEntry(XmppAccounts.jid(a) + "@" + XmppAccounts.DOMAIN, "", null);
		final String bJid = XmppAccounts.jid(b) + "@" + XmppAccounts.DOMAIN;
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RosterEntry e = ca.getRoster().getEntry(bJid);
				return e != null && e.getType() == RosterPacket.ItemType.both;
			}
		});
		ca.disconnect();
		cb.disconnect();
	}

	/** Saves the user's vCard nickname, as set on another device. */
	public static void saveNickname(Account a, String nickname) throws Exception {
		XMPPConnection c = phone(a);
		VCard card = new VCard();
		card.setNickName(nickname);
		card.save(c);
		c.disconnect();
	}

	/** Collects the messages that reach a phone from now on. */
	public static PacketCollector inbox(XMPPConnection phone) {
		return phone.createPacketCollector(new PacketTypeFilter(Message.class));
	}

	/** The next message of an inbox (waits up to 10 s). */
	public static Message next(PacketCollector inbox) {
		Message m = (Message) inbox.nextResult(10000);
		if (m == null) {
			throw new AssertionError("no message arrived");
		}
		return m;
	}

	/** The value of one of the app's message elements (personNickName, messType ...). */
	public static String ext(Message m, String name) {
		return ((MsgExtension) m.getExtension(name, "jabber:client")).getValue();
	}

	/** Sends a text from a phone to the app's user, with the elements the app's messages carry. */
	public static void sendText(XMPPConnection phone, Account from, String nickname, Account to,
			String text) {
		Message m = new Message(XmppAccounts.jid(to) + "@" + XmppAccounts.DOMAIN, Message.Type.chat);
		phone.sendPacket(withElements(m, from, nickname, XmppAccounts.jid(to), "0", text));
	}

	/** Sends a text from a phone into a group room it has joined. */
	public static void sendGroupText(MultiUserChat room, Account from, String text) throws Exception {
		Message m = room.createMessage();
		String name = room.getRoom().substring(0, room.getRoom().indexOf('@'));
		room.sendMessage(withElements(m, from, from.phone, name, "1", text));
	}

	private static Message withElements(Message m, Account from, String nickname, String to,
			String chatType, String text) {
		m.setBody(text);
		String[][] ext = { { "personJID", XmppAccounts.jid(from) }, { "toPersonJID", to },
				{ "personNickName", nickname }, { "personImageUrl", "" }, { "chatType", chatType },
				{ "messType", "0" }, { "timeStamp", DateUtil.TimeStampforDate() },
				{ "messTime", "0" }, { "messTableTitle", "" }, { "ReadOrNot", "1" } };
		for (String[] e : ext) {
			m.addExtension(new MsgExtension(e[0], e[1]));
		}
		return m;
	}

	/** Waits (without running the main looper) until the condition holds; fails after 10 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
