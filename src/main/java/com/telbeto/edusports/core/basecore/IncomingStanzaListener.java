package com.telbeto.edusports.core.basecore;

import android.os.Bundle;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * A message from the server: kept in the inbox first, so it outlives a crash, then parsed
 * (decrypted when sent encrypted) and processed, which deletes it from the inbox.
 */
class IncomingStanzaListener implements StanzaListener {
	private final XmppMessageHandler handler;

	IncomingStanzaListener(XmppMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void processStanza(Stanza stanza) {
		String body = ((Message) stanza).getBody();
		long messageId = handler.database.saveReceivedMessage(body);
		Bundle bundle = handler.decryptBundle(body, messageId);
		if (bundle != null) {
			handler.processMessage(bundle, messageId);
		}
	}
}
