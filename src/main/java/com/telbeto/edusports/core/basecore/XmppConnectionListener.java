package com.telbeto.edusports.core.basecore;

import android.content.Intent;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Follows the XMPP connection: once logged in (not on a resumed stream, which keeps its listeners)
 * incoming messages are listened to; a connection lost by error is told to the core, which
 * connects again ("onXmppConnectionLost", as when connecting fails).
 */
class XmppConnectionListener extends AbstractConnectionListener {
	private final XmppMessageHandler handler;

	XmppConnectionListener(XmppMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void authenticated(XMPPConnection connection, boolean resumed) {
		if (!resumed) {
			handler.registerStanzaListener();
		}
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		if (AppCore.AppState != null && handler.config.isSessionActive()) {
			Intent intent = new Intent("onXmppConnectionLost");
			intent.putExtra("From", "ConnectionClosedOnError");
			AppCore.AppState.sendAppBroadcast(intent, false);
		}
	}
}
