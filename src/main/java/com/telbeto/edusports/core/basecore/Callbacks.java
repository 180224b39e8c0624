package com.telbeto.edusports.core.basecore;

/** Callbacks of the XMPP client. */
public class Callbacks {
	/** A queued message was acknowledged by the XMPP server. */
	public interface ResultListener {
		void onResult(String message, int ackType, String uid, String chatThreadId);
	}
}
