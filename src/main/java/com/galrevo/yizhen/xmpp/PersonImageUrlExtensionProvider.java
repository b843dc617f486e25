/*
 * Wraps the element text in a MsgExtension named personImageUrl. nextText leaves the parser on the
 * element's end tag.
 */
package com.galrevo.yizhen.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public final class PersonImageUrlExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser paramXmlPullParser) throws Exception{
	    return new MsgExtension("personImageUrl", paramXmlPullParser.nextText());
	  }
	  
}
