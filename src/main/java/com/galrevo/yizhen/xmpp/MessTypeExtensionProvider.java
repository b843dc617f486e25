/*
 * Wraps the element text in a MsgExtension named messType. That name is fixed, whatever tag the
 * parser actually stood on.
 */
package com.galrevo.yizhen.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MessTypeExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
    	return new MsgExtension("messType", parser.nextText());
    }

}
