package com.telbeto.edusports.core.basecore;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/** Lets through the messages the app's server sends: a body, not an error bounce, from the server's JID. */
class ChatStanzaFilter implements StanzaFilter {
	private final XmppMessageHandler handler;

	ChatStanzaFilter(XmppMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public boolean accept(Stanza stanza) {
		if (!(stanza instanceof Message) || stanza.getFrom() == null) {
			return false;
		}
		Message message = (Message) stanza;
		return message.getBody() != null && message.getType() != Message.Type.error
				&& stanza.getFrom().asBareJid().toString().equalsIgnoreCase(handler.config.serverJid);
	}
}
