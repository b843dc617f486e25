/*
 * Wraps the element text in a MsgExtension named ReadOrNot, starting with a capital R, read with
 * nextText.
 */
package com.galrevo.yizhen.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ReadorNotExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        return new MsgExtension("ReadOrNot", parser.nextText());
    }

}
