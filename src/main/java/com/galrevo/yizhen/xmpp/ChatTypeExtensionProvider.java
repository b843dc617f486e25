/*
 * Wraps the text content of the current element in a MsgExtension named chatType, read with
 * nextText.
 */
package com.galrevo.yizhen.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public final class ChatTypeExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser paramXmlPullParser) throws Exception{
	    return new MsgExtension("chatType", paramXmlPullParser.nextText());
	  }
	  
}
