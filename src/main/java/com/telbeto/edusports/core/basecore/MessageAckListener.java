package com.telbeto.edusports.core.basecore;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

/** Waits for the stream-management ack of one sent message (outbox row rowId, already taken) and reports it. */
class MessageAckListener implements StanzaListener {
	private final Callbacks.ResultListener callback;
	private final String message;
	private final int ackType;
	private final String uid;
	private final String chatThreadId;

	MessageAckListener(long rowId, Callbacks.ResultListener callback, String message, int ackType, String uid, String chatThreadId) {
		this.callback = callback;
		this.message = message;
		this.ackType = ackType;
		this.uid = uid;
		this.chatThreadId = chatThreadId;
	}

	@Override
	public void processStanza(Stanza stanza) {
		if (callback != null) {
			callback.onResult(message, ackType, uid, chatThreadId);
		}
	}
}
