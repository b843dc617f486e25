package com.galrevo.yizhen.stub;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * The chat accounts of the stand-in's users on the XMPP server (Debian's prosody, config
 * stubs/prosody/prosody.cfg.lua): each user the stand-in creates gets the account "p{uid}" on the
 * app's XMPP domain, with the password the app's ImService logs in with, through in-band
 * registration; reset() removes them again (with their rosters). Without a server listening,
 * nothing is registered and the REST side works as before.
 * System properties: yizhen.xmpp.host (127.0.0.1), yizhen.xmpp.port (5222).
 */
public class XmppAccounts {

	/** xmpp.Constants.SERVERDOMAIN of the app. */
	public static final String DOMAIN = "203.0.113.10";
	/** The password service.ImService logs every account in with. */
	public static final String PASSWORD = "123456";

	private final List<String> registered = new ArrayList<String>();
	private boolean warned;

	/** The chat name (jid local part) of a user. */
	public static String jid(Account a) {
		return "p" + a.uid;
	}

	/** The uid of a chat name "p{uid}", or null when it is not one. */
	static String uidOf(String jid) {
		return jid != null && jid.matches("p\\d+") ? jid.substring(1) : null;
	}

	static XMPPConnection connect() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(
				System.getProperty("yizhen.xmpp.host", "127.0.0.1"),
				Integer.getInteger("yizhen.xmpp.port", 5222).intValue(), DOMAIN);
		config.setReconnectionAllowed(false);
		config.setSendPresence(false);
		config.setRosterLoadedAtLogin(false);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		return c;
	}

	void register(Account a) {
		XMPPConnection c = null;
		try {
			c = connect();
			c.getAccountManager().createAccount(jid(a), PASSWORD);
			registered.add(jid(a));
		} catch (Exception e) {
			if (!warned) {
				warned = true;
				System.err.println("XmppAccounts: no chat account for " + jid(a) + ": " + e);
			}
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	/** Deletes every account registered since the last call. */
	void deleteAll() {
		for (String name : registered) {
			XMPPConnection c = null;
			try {
				c = connect();
				c.login(name, PASSWORD, "stand-in");
				c.getAccountManager().deleteAccount();
			} catch (Exception e) {
				System.err.println("XmppAccounts: could not delete " + name + ": " + e);
			} finally {
				if (c != null && c.isConnected()) {
					c.disconnect();
				}
			}
		}
		registered.clear();
	}
}
