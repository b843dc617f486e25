/*
 * Wraps the current element's text in a MsgExtension named toPersonJID, with JID in capitals, via
 * nextText.
 */
package com.galrevo.yizhen.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ToPersonJidExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        return new MsgExtension("toPersonJID", parser.nextText());
    }

}
