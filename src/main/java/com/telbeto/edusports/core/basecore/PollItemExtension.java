package com.telbeto.edusports.core.basecore;

import org.jivesoftware.smack.packet.ExtensionElement;

/** A published item of a poll's pubsub node; its XML is the poll result inside the item element. */
class PollItemExtension implements ExtensionElement {
	private final String itemXml;

	PollItemExtension(XmppMessageHandler handler, String itemXml) {
		this.itemXml = itemXml;
	}

	@Override
	public String getElementName() {
		return "item";
	}

	@Override
	public String getNamespace() {
		return "http://jabber.org/protocol/pubsub";
	}

	@Override
	public CharSequence toXML(String enclosingNamespace) {
		int start = itemXml.indexOf('>');
		int end = itemXml.lastIndexOf("</");
		if (start < 0 || end <= start || itemXml.charAt(start - 1) == '/') {
			return "";
		}
		return itemXml.substring(start + 1, end);
	}
}
