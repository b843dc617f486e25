/*
 * A generic packet extension holding one name and one text value. Every provider here builds one,
 * and it serializes as a single element.
 */
package com.galrevo.yizhen.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class MsgExtension implements PacketExtension {
    
    private String name;
    private String value;

    public MsgExtension(String name, String value) {
        this.name = name;
        this.value = value;
    }
    @Override
    public String getElementName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getNamespace() {
        return "jabber:client";
    }

    @Override
    public String toXML() {
        StringBuffer sb = new StringBuffer();
        // The value is XML-escaped but the name is not. For name messTime and value a<b this
        // yields <messTime>a&lt;b</messTime>, with no namespace attribute.
        sb.append("<"+name+">").append(StringUtils.escapeForXML(value)).append("</"+name+">");
        return sb.toString();
    }
}
