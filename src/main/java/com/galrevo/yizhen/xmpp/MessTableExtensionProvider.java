/*
 * Turns an extension element into a MsgExtension named messTableTitle whose value is the element's
 * text content.
 */
package com.galrevo.yizhen.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MessTableExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {   	
        return new MsgExtension("messTableTitle", parser.nextText());
    }
  
}
