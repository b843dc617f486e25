/*
 * Wraps the current element's text content in a MsgExtension named personNickName, read with
 * nextText.
 */
package com.galrevo.yizhen.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class PersonNickNameExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        return new MsgExtension("personNickName", parser.nextText());
    }

}
