package com.telbeto.edusports.core;

import android.content.Context;

import com.telbeto.edusports.core.basecore.XmppMessageHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's XMPP client, one per process: connects to the server of the registration data
 * (config.xmppHost, xmppPort, xmppUsername, xmppPassword) and sends the messages of the outbox
 * to the server's JID (config.serverJid). Connecting and sending run on one background thread;
 * after failed attempts the next one waits longer, up to a minute.
 */
public class XmppClient extends XmppMessageHandler {
	private static XmppClient instance;
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	private final AtomicBoolean connectPending = new AtomicBoolean();
	private volatile int failures;

	private XmppClient(Context context) {
		super(context);
	}

	public static synchronized XmppClient getInstance(Context context) {
		if (instance == null) {
			instance = new XmppClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	/** Connects unless connected, then sends what waits in the outbox; returns at once. */
	public void connectAsync() {
		if (!connectPending.compareAndSet(false, true)) {
			return;
		}
		long delay = failures == 0 ? 0 : Math.min(60, 1L << Math.min(failures, 6));
		worker.schedule(new Runnable() {
			@Override
			public void run() {
				connectPending.set(false);
				if (isLoggedIn()) {
					sendPendingMessages();
				} else if (connectAndFlush()) {
					failures = 0;
				} else if (!isLoggedIn()) {
					failures++;
				}
			}
		}, delay, TimeUnit.SECONDS);
	}

	/**
	 * A message to the server: kept in the outbox under key (its UID) with its type (AckType) and
	 * chat thread, then sent when connected. With flag false it replaces a message of the same key
	 * that still waits (a newer request or state for the same thing).
	 */
	public void queueMessage(String xml, int mtype, String key, boolean flag, String threadId) {
		if (!flag) {
			database.deleteOutboxMessage(key);
		}
		database.savePendingMessage(config.serverJid, xml, mtype, key, threadId);
		if (isLoggedIn()) {
			worker.execute(new Runnable() {
				@Override
				public void run() {
					sendPendingMessages();
				}
			});
		} else {
			connectAsync();
		}
	}

	private static boolean isLoggedIn() {
		return connection != null && connection.isAuthenticated();
	}
}
