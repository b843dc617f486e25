/*
 * Wraps the current element's text in a MsgExtension named messTime. An element holding child tags
 * makes nextText throw.
 */
package com.galrevo.yizhen.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MessTimeExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
    	return new MsgExtension("messTime", parser.nextText());
    }

}
