package com.telbeto.edusports.core.basecore;

/** The ack of a message sent from the outbox updates what waits for it (chat message status). */
class PendingMessageCallback implements Callbacks.ResultListener {
	private final XmppMessageHandler handler;

	PendingMessageCallback(XmppMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(String message, int ackType, String uid, String chatThreadId) {
		handler.handleAckType(message, ackType, uid, chatThreadId);
	}
}
