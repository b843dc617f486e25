package com.galrevo.yizhen.xmpp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.galrevo.yizhen.util.PreferenceUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.VCardProvider;

/**
 * Network state and the XMPP connection.
 */
public class NetUtil {

	public static final int NETWORN_NONE = 0;
	public static final int NETWORN_WIFI = 1;
	public static final int NETWORN_MOBILE = 2;

	/**
	 * Setting (default shared preferences) that names the machine to connect to when it is not
	 * the XMPP domain itself; the JVM property "yizhen.xmpp.host" is read when it is unset.
	 */
	public static final String PREF_XMPP_HOST = "xmpp_host";
	public static final String PROP_XMPP_HOST = "yizhen.xmpp.host";

	private static boolean providersAdded = false;

	/**
	 * Opens a connection to the XMPP service "domain" (e.g. Constants.SERVERDOMAIN) on the given
	 * port, without logging in. The address connected to is the xmpp_host setting if one is
	 * given, else the domain. Returns null when the server can't be reached.
	 */
	public static XMPPConnection getConnection(String domain, int port,
			Context context) {
		addProviders();
		String host = PreferenceUtils.getPrefString(context, PREF_XMPP_HOST, null);
		if (TextUtils.isEmpty(host)) {
			host = System.getProperty(PROP_XMPP_HOST, domain);
		}
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
		config.setReconnectionAllowed(true);
		config.setSendPresence(true);
		config.setRosterLoadedAtLogin(true);
		XMPPConnection connection = new XMPPConnection(config);
		try {
			connection.connect();
			return connection;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 0 (NETWORN_NONE) without a connected network, else 1 for Wi-Fi or 2 for any other network.
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return NETWORN_NONE;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORN_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORN_WIFI
				: NETWORN_MOBILE;
	}

	/**
	 * Registers the parsers for the app's own message elements (personJID … ReadOrNot, which
	 * carry no namespace of their own and so inherit jabber:client), and for the smackx packets
	 * the app uses (vCard, disco, data forms, MUC, delay), which Android builds don't pick up from
	 * the jar's META-INF/smack.providers.
	 */
	private static synchronized void addProviders() {
		if (providersAdded) {
			return;
		}
		ProviderManager pm = ProviderManager.getInstance();
		String ns = "jabber:client";
		pm.addExtensionProvider("personJID", ns, new PersonJiDExtensionProvider());
		pm.addExtensionProvider("toPersonJID", ns, new ToPersonJidExtensionProvider());
		pm.addExtensionProvider("personNickName", ns, new PersonNickNameExtensionProvider());
		pm.addExtensionProvider("personImageUrl", ns, new PersonImageUrlExtensionProvider());
		pm.addExtensionProvider("chatType", ns, new ChatTypeExtensionProvider());
		pm.addExtensionProvider("messType", ns, new MessTypeExtensionProvider());
		pm.addExtensionProvider("timeStamp", ns, new TimeExtensionProvider());
		pm.addExtensionProvider("messTime", ns, new MessTimeExtensionProvider());
		pm.addExtensionProvider("messTableTitle", ns, new MessTableExtensionProvider());
		pm.addExtensionProvider("ReadOrNot", ns, new ReadorNotExtensionProvider());

		pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",
				new MUCUserProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin",
				new MUCAdminProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner",
				new MUCOwnerProvider());
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
		providersAdded = true;
	}
}
