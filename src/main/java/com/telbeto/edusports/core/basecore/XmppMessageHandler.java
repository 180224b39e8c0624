/*
 * Keeps the app's XMPP link and turns the XML it carries into stored data, broadcasts and
 * notifications. connect builds one static XMPPTCPConnection from the NetworkChecker settings,
 * logs in and announces presence. connectAndFlush then resends the queued outgoing chat rows
 * through the static sendChatMessage, which registers a MessageAckListener for each stanza's
 * acknowledgement. Incoming text goes through parseXml, whose reused pull parser lets parseElement
 * copy each known element into a flat Bundle, and processMessage saves that Bundle through
 * ChannelDatabase by its msgtype and hands saved results to dispatchMessage for Intents and
 * notifications. The static connection and connecting flag are shared by every instance, while
 * rawXml ties processMessage to the text of this instance's last parseXml call.
 */
package com.telbeto.edusports.core.basecore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.KastChatActivity;
import com.telbeto.edusports.activities.SettingMediaDLActivity;
import com.telbeto.edusports.activities.UnreadActivity;
import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.AppSettingsManager;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.XmppClient;
import com.telbeto.edusports.utils.CabinetZipProcessor;
import com.telbeto.edusports.utils.ExpiryTimer;

import lib.common.app.model.AppRole;
import app.channel.network.upload.MediaUploadTask;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.provider.EventProvider;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmppMessageHandler {
	/**
	 * Time in milliseconds of the last notification built here, set to now on construction; the
	 * chat and kast notifications play a sound only when at least 3000 ms have passed since it, so
	 * a burst of messages rings once.
	 */
	private long lastNotificationTime;
	/**
	 * One connection shared by all instances and by the static sendChatMessage; a connect attempt
	 * that gets past its guards replaces it, and while it is null sendChatMessage reports failure
	 * without trying.
	 */
	public static XMPPTCPConnection connection;
	public ChannelDatabase database;
	/**
	 * Newest listener added by registerStanzaListener; static like the connection it is attached
	 * to.
	 */
	static StanzaListener stanzaListener;
	/**
	 * Read from AppCore.AppState when the instance is created; connect takes the XMPP domain,
	 * port, host and credentials from it, and the handlers use it for acks, replies and the app
	 * name.
	 */
	public NetworkChecker config = AppCore.AppState.config;
	/**
	 * One pull parser reused for every message; parseXml and parseElement are synchronized on this
	 * instance so two parses on it never share its position. If the factory throws in the
	 * constructor it stays null, and parseXml then ends in its catch with isError set.
	 */
	private XmlPullParser parser;
	/**
	 * Raw text of the last parseXml call; processMessage stores it with deferred messages, so a
	 * bundle must be processed by the instance that parsed it and before another parse replaces
	 * the text.
	 */
	private String rawXml = "";
	/**
	 * Static guard set while connect builds and logs in, so a second call during that time returns
	 * false instead of starting another connection; it is cleared on both the success and the
	 * failure path.
	 */
	private static boolean connecting;

	/**
	 * Records the current time first, so a notification within 3000 ms of construction is silent,
	 * and opens the ChannelDatabase that every handler below shares.
	 */
	protected XmppMessageHandler(Context context) {
		lastNotificationTime = System.currentTimeMillis();
		database = new ChannelDatabase(context);
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
		} catch (Exception e) {
		}
	}

	/**
	 * Called from connect after the new connection object exists and before connect() and login(),
	 * so XmppConnectionListener sees events from the first attempt onward.
	 */
	private synchronized void registerConnectionListener() {
		connection.addConnectionListener(new XmppConnectionListener(this));
	}

	@SuppressWarnings("deprecation")
	private synchronized boolean connect() {
		// An already connected link returns false, not true, so connectAndFlush does not reset and
		// resend the pending queue while the session is live.
		if (connection != null) {
			if (connection.isConnected()) {
				return false;
			}
		}
		// Another attempt is still in progress; connect is synchronized per instance, but this
		// flag is static, so it also holds back a second instance.
		if(connecting == true){
			return false;
		}

		connecting = true;
		try {
			// Every connection setting below comes from config, so new credentials or a new server
			// only take effect on the next connect that gets past the guards above.
			XMPPTCPConnectionConfiguration.Builder configBuilder = XMPPTCPConnectionConfiguration.builder();
			configBuilder.setXmppDomain(config.xmppDomain);
			configBuilder.setPort(config.xmppPort);
			configBuilder.setUsernameAndPassword(config.xmppUsername, config.xmppPassword);

			// The string resource enable_tls picks the security mode: "0" turns TLS off and any
			// other value makes it required, so the login fails if the server cannot offer it.
			if (AppCore.AppState.getResources().getString(R.string.enable_tls).equals("0")) {
				configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			} else {
				configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			}
			configBuilder.setCompressionEnabled(false);
			configBuilder.setHost(config.xmppHost);
			configBuilder.setResource("MobileClient");
			// Clearing the field before building means that if the XMPPTCPConnection constructor
			// throws, the catch below sees null and returns false rather than the state of the
			// previous connection.
			connection = null;
			connection = new XMPPTCPConnection(configBuilder.build());
			// Requests that get no reply within 30000 ms fail with a timeout.
			connection.setReplyTimeout(30000);
			// Stream management with resumption is what sendChatMessage checks through
			// isSmAvailable, and its stanza acknowledgements drive the MessageAckListener
			// registered there.
			connection.setUseStreamManagementResumption(true);
			connection.setUseStreamManagement(true);
			registerConnectionListener();
			// connect() opens the stream and login() authenticates with the username and password
			// set above; login needs a connected stream, so this order is required.
			connection.connect();
			connection.login();


			// Registers the pubsub event provider globally in ProviderManager, so incoming pubsub
			// event elements are parsed by EventProvider into extension objects.
			ProviderManager.addExtensionProvider(("event"), ("http://jabber.org/protocol/pubsub#event"), new EventProvider());

			// Sends available presence with the status text online once the session is
			// authenticated.
			Presence pres = new Presence(Presence.Type.available);
			pres.setStatus("online");
			connection.sendStanza(pres);

			connecting = false;
			return true;
		} catch (Exception e) {
			e.getMessage();
			if (config.isSessionActive()) {
				Intent intentToSend = new Intent();
				intentToSend.setAction("onXmppConnectionLost");
				intentToSend.putExtra("From", "ErrorOnConnection");
				AppCore.AppState.sendAppBroadcast(intentToSend, false);
			}
			// The result reports whether login had already succeeded: for example if sendStanza
			// fails after login, isAuthenticated is true and the call still counts as connected.
			connecting = false;
			// the connection is not created yet when the configuration fails
			return connection != null && connection.isAuthenticated();
		}

	}

	/**
	 * Adds an IncomingStanzaListener that only receives stanzas passing ChatStanzaFilter, both
	 * built around this handler, and Smack invokes it asynchronously. Any exception, for example
	 * with no connection yet, is swallowed and nothing is registered.
	 */
	final synchronized void registerStanzaListener() {
		try {
			ChatStanzaFilter filter = new ChatStanzaFilter(this);
			stanzaListener = new IncomingStanzaListener(this);
			connection.addAsyncStanzaListener(stanzaListener, filter);
		} catch (Exception e) {
		}
	}

	/**
	 * Only when exactly one app role is stored does it tell the server that role is selected; with
	 * none or several it does nothing. The command goes out as JSON like
	 * {"_mob_command":"AppRoleUpdateUserSelectedRole","MobParam":{"roleid":7,"switch":0,"deviceid":...}}
	 * through MediaUploadTask, and RoleUpdateCallback receives the role id and list for the reply.
	 * processMessage posts this to the main thread when no role is selected.
	 */
	final void updateSelectedRole() {
		ArrayList<AppRole> roles = database.getAppRoles();
		if (roles != null) {
			if (roles.size() == 1) {
				final long roleid = roles.get(0).id;
				try {
					JSONObject mobParamJOB = new JSONObject();
					mobParamJOB.put("roleid", roleid);
					mobParamJOB.put("switch", 0);
					mobParamJOB.put("deviceid", AppCore.AppState.config.deviceId);
					JSONObject mainJOB = new JSONObject();
					mainJOB.put("_mob_command", "AppRoleUpdateUserSelectedRole");
					mainJOB.put("MobParam", mobParamJOB);
					(new MediaUploadTask(AppCore.AppState, false, mainJOB.toString(), null, new RoleUpdateCallback(this, roleid, roles))).execute();
				} catch (Exception e) {
				}
			}
		}
	}

	/** The chat a chat message belongs to, as its notification opens it; null while its thread is unknown. */
	public Intent chatIntent(Bundle decryptedBundle) {
		// Chat type 5 threads are keyed by cmdid and all other types by ctid, the same choice
		// dispatchMessage makes for KAST_CHAT.
		String chid = "";
		if (decryptedBundle.getInt("ctt") == 5) {
			chid = decryptedBundle.getString("cmdid");
		}
		else{
			chid = decryptedBundle.getString("ctid");
		}
		// The cursor is closed below whether or not a row is found.
		Cursor threadDetailCursor = database.getChatThread(chid);
		Intent detailIntent = null;
		if (threadDetailCursor.moveToFirst()) {
			// The extras carry the thread's row id, kast id, channel id and type that
			// KastChatActivity is opened with from the notification.
			detailIntent = new Intent(AppCore.AppState, KastChatActivity.class);
			detailIntent.putExtra("requestFrom", "Notification");
			detailIntent.putExtra("pthreadid", threadDetailCursor.getLong(threadDetailCursor.getColumnIndex("_id")));
			detailIntent.putExtra("kastid", threadDetailCursor.getLong(threadDetailCursor.getColumnIndex("KastID")));
			detailIntent.putExtra("channelid", threadDetailCursor.getLong(threadDetailCursor.getColumnIndex("ChannelID")));
			detailIntent.putExtra("threadtype", threadDetailCursor.getInt(threadDetailCursor.getColumnIndex("ThreadType")));
			// ThreadType picks the title pair: 1 gives creator name and Title, 2 gives Title and
			// ChannelName, 3 gives creator name and ChannelName, 4 gives ChannelName and
			// ChannelHandle, and any other type is handled as a one-to-one chat with the creator's
			// name, DID and number.
			if ((threadDetailCursor.getInt(threadDetailCursor.getColumnIndex("ThreadType")) != 1) && (threadDetailCursor.getInt(threadDetailCursor.getColumnIndex("ThreadType")) != 2)) {
				if ((threadDetailCursor.getInt(threadDetailCursor.getColumnIndex("ThreadType")) != 3) && (threadDetailCursor.getInt(threadDetailCursor.getColumnIndex("ThreadType")) != 4)) {
					detailIntent.putExtra("title", threadDetailCursor.getString(threadDetailCursor.getColumnIndex("ThreadCreatorName")));
					detailIntent.putExtra("onetoonedestdid", threadDetailCursor.getString(threadDetailCursor.getColumnIndex("ThreadCreatorDID")));
					String creatorNumber = threadDetailCursor.getString(threadDetailCursor.getColumnIndex("ThreadCreatorNo"));
					// The number is shown in full when ChatThreadOneToOneStatus is 2 or it has
					// fewer than 6 characters; masking needs at least six so the kept first four
					// and last two characters do not overlap.
					if (threadDetailCursor.getInt(threadDetailCursor.getColumnIndex("ChatThreadOneToOneStatus")) == 2 || creatorNumber.length() < 6) {
						detailIntent.putExtra("titlesub", creatorNumber);
					}
					else{
						// the number stays masked until the private chat is accepted
						String codeMask = creatorNumber.substring(4, creatorNumber.length() - 2);
						// The character class matches lowercase letters and digits only, so
						// symbols stay. For +919876543210 the middle 8765432 becomes XXXXXXX and
						// the result is +919XXXXXXX10.
						String maskCode = codeMask.replaceAll("[[a-z][0-9]]", "X");
						detailIntent.putExtra("titlesub", creatorNumber.substring(0, 4) + maskCode + creatorNumber.substring(creatorNumber.length() - 2, creatorNumber.length()));
					}
				}
				else if (threadDetailCursor.getInt(threadDetailCursor.getColumnIndex("ThreadType")) == 3) {
					detailIntent.putExtra("title", threadDetailCursor.getString(threadDetailCursor.getColumnIndex("ThreadCreatorName")));
					detailIntent.putExtra("titlesub", threadDetailCursor.getString(threadDetailCursor.getColumnIndex("ChannelName")));
				}
				else{
					detailIntent.putExtra("title", threadDetailCursor.getString(threadDetailCursor.getColumnIndex("ChannelName")));
					detailIntent.putExtra("titlesub", threadDetailCursor.getString(threadDetailCursor.getColumnIndex("ChannelHandle")));
				}
			}
			else if (threadDetailCursor.getInt(threadDetailCursor.getColumnIndex("ThreadType")) == 1) {
				detailIntent.putExtra("title", threadDetailCursor.getString(threadDetailCursor.getColumnIndex("ThreadCreatorName")));
				detailIntent.putExtra("titlesub", threadDetailCursor.getString(threadDetailCursor.getColumnIndex("Title")));
			}
			else{
				detailIntent.putExtra("title", threadDetailCursor.getString(threadDetailCursor.getColumnIndex("Title")));
				detailIntent.putExtra("titlesub", threadDetailCursor.getString(threadDetailCursor.getColumnIndex("ChannelName")));
			}
		}
		threadDetailCursor.close();
		return detailIntent;
	}

	/**
	 * Skipped when the inapp_notif_required resource is "0" or notifications are off. If the
	 * device is not registered with AppEventLogger the notification opens an empty Intent and
	 * shows just the sender and a colon; if chatIntent finds no thread, it has no tap action and
	 * no message text.
	 */
	public void showChatNotification(Bundle decryptedBundle) {
		if (AppCore.AppState.getResources().getString(R.string.inapp_notif_required).equals("0")) {
			return;
		}
		AppCore appState = AppCore.AppState;
		if (appState.config.notificationsEnabled == false) {
			return;
		}

		try {
			String contentText = "";
			AppEventLogger logger = new AppEventLogger(appState);
			PendingIntent contentIntent = null;
			if (!logger.isRegistered()) {
				// An empty Intent makes tapping the notification open nothing.
				contentIntent = PendingIntent.getActivity(AppCore.AppState, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
			}
			else {
				Intent detailIntent = chatIntent(decryptedBundle);
				if (detailIntent != null) {
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
					// KastChatActivity and replaces its extras, so an older notification's tap
					// also opens the newest chat.
					contentIntent = PendingIntent.getActivity(AppCore.AppState, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					// cmct 0 shows the message text itself, already URL-decoded by parseElement; 1
					// to 4 show fixed media labels, and any other value leaves the text empty.
					switch (decryptedBundle.getInt("cmct")) {
					case 0:
						contentText = decryptedBundle.getString("cmc");
						break;
					case 1:
						contentText = "Shared a Image";
						break;
					case 2:
						contentText = "Shared a Video";
						break;
					case 3:
						contentText = "Shared an Audio";
						break;
					case 4:
						contentText = "Shared a Document";
						break;
					}
				}
			}
			NotificationCompat.Builder mBuilder = notificationBuilder();
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentTitle(config.appName);
			mBuilder.setContentText(decryptedBundle.getString("cmfn") + ":" + contentText);
			mBuilder.setAutoCancel(true);
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			// The expanded text puts the unread chat summary from the database ahead of this
			// message.
			bigTextStyle.bigText(database.getUnreadChatSummary() + "," + decryptedBundle.getString("cmfn") + ":" + contentText);
			mBuilder.setStyle(bigTextStyle);
			mBuilder.setTicker(decryptedBundle.getString("cmfn") + ":" + contentText);
			// Sound needs at least 3000 ms since the last notification, silent mode off, and the
			// channel unmuted, though a private chat (ctt 5) ignores the mute. Example: a previous
			// notification at 10000 ms and this one at 12500 ms are 2500 ms apart, so this one is
			// silent.
			if (((lastNotificationTime + 3000) <= System.currentTimeMillis()) && (AppCore.AppState.config.silentMode == false) && ((database.getChannelMuteStatus(decryptedBundle.getLong("serverchannelid")) == 0)
					|| decryptedBundle.getInt("ctt") == 5)) {
				// Private chats play a sound taken from an android.resource URI in this app's
				// package; other chats use the default notification sound.
				mBuilder.setSound(decryptedBundle.getInt("ctt") == 5
						? Uri.parse("android.resource://" + AppCore.AppState.getPackageName() + "/2131689474")
						: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
			// Updated even when no sound was set, so messages arriving every 2 seconds keep moving
			// the window and stay silent after the first.
			lastNotificationTime = System.currentTimeMillis();
			mBuilder.setContentIntent(contentIntent);
			// Chat notifications share id 2 with showPrivateChatNotification, so each one replaces
			// the previous; kast notifications use id 1 and stay separate.
			NotificationManager mNotificationManager = (NotificationManager) AppCore.AppState.getSystemService(Context.NOTIFICATION_SERVICE);
			// mId allows you to update the notification later on.
			mNotificationManager.notify(2, mBuilder.build());
		}
		catch (Exception e) {
		}
	}

	// Notifications go to one channel (required from Android 8 on).
	private NotificationCompat.Builder notificationBuilder() {
		// Android 8 and later need a channel; creating it on every call with the same id
		// "messages" does not add a second one, and older versions ignore the id passed to the
		// builder.
		if (Build.VERSION.SDK_INT >= 26) {
			((NotificationManager) AppCore.AppState.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel("messages", AppCore.AppState.getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_DEFAULT));
		}
		return new NotificationCompat.Builder(AppCore.AppState, "messages");
	}

	/**
	 * Sends every queued outgoing chat row, and deletes a row and calls config.onMessageSent only
	 * when sendChatMessage accepted it; rows that could not be sent stay queued. True from
	 * sendChatMessage means the stanza was handed to Smack, not that the server confirmed it;
	 * PendingMessageCallback hears about that later. With no pending rows nothing is sent or
	 * cleared.
	 */
	public void sendPendingMessages() {
		try{
			String toJID;
			String message;
			long messageId;
			int ackType;
			String uid;
			String chatThreadId;

			Cursor cursor = database.getPendingMessages();
			// The count test comes first because the do-while reads the current row before it
			// checks for more.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					toJID = cursor.getString(cursor.getColumnIndex("ToJID"));
					message = cursor.getString(cursor.getColumnIndex("Content"));
					messageId = cursor.getLong(cursor.getColumnIndex("_id"));
					ackType = cursor.getInt(cursor.getColumnIndex("AckType"));
					uid = cursor.getString(cursor.getColumnIndex("UID"));
					chatThreadId = cursor.getString(cursor.getColumnIndex("ExtraInfo"));

					if (sendChatMessage(toJID, message, messageId, ackType, uid, chatThreadId, new PendingMessageCallback(this))) {
						database.deletePendingMessage(messageId);
						config.onMessageSent(message, ackType, uid, chatThreadId);
					}

					// moveToNext returns false after the last row, which ends the loop.
					if (!cursor.moveToNext()) {
						break;
					}
				} while (true);
				// Runs once after the whole pass, whatever each send returned.
				database.clearSentMessages();
			}
			cursor.close();
		}
		catch (Exception e) {

		}
	}

	/**
	 * Tells open screens a message's status changed, for example to the 1 that handleAckType
	 * stores. Nothing is sent while AppCore.AppState is null.
	 */
	private void broadcastChatStatus(String chatThreadID, String uid, int status) {
		if (AppCore.AppState != null) {
			Intent intent = new Intent();
			intent.setAction("KAST.CHAT.MSG_STAT");
			intent.putExtra("ctid", chatThreadID);
			intent.putExtra("status", status);
			intent.putExtra("cmuid", uid);
			AppCore.AppState.sendBroadcast(intent);
		}
	}

	@SuppressWarnings("deprecation")
	public void showPrivateChatNotification(Bundle decryptedBundle) {
		try {
			String contentText;
			Intent intent = new Intent(AppCore.AppState, KastChatActivity.class);
			intent.putExtra("pthreadid", database.getThreadId(5, decryptedBundle.getString("ctid")));
			intent.putExtra("kastid", 0);
			intent.putExtra("channelid", 0);
			intent.putExtra("threadtype", 5);
			intent.putExtra("title", decryptedBundle.getString("cmfn"));
			intent.putExtra("onetoonedestdid", decryptedBundle.getString("ctid"));
			contentText = decryptedBundle.getString("cmfp");
			if (decryptedBundle.getInt("cmrtp") == 2 || contentText.length() < 6) {
				intent.putExtra("titlesub", contentText);
			}
			else{
				// the number stays masked until the private chat is accepted
				String codeMask = contentText.substring(4, contentText.length() - 2);
				String maskCode = codeMask.replaceAll("[[a-z][0-9]]", "X");
				intent.putExtra("titlesub", contentText.substring(0, 4) + maskCode + contentText.substring(contentText.length() - 2, contentText.length()));
			}
			// Request code 0 with FLAG_UPDATE_CURRENT matches the PendingIntent used for chat
			// notifications, so its extras are replaced by this thread's.
			PendingIntent contentIntent = PendingIntent.getActivity(AppCore.AppState, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	        // Reset before reuse so an unlisted cmrtp value gives an empty text instead of the
	        // number.
	        contentText = "";

	        // cmrtp 0 and 1 are both shown as a request, 2 as accepted and 3 as declined.
	        switch (decryptedBundle.getInt("cmrtp"))
	        {
	            case 0:
	            case 1:
	                contentText = "Request for private chat";
	                break;
	            case 2:
	                contentText = "Private Chat Request Accepted";
	                break;
	            case 3:
	                contentText = "Not Accepting Private Chat";
	                break;
	        }

	        NotificationCompat.Builder mBuilder = notificationBuilder();
	        mBuilder.setSmallIcon(R.drawable.ic_launcher);
	        mBuilder.setContentTitle(config.appName);
	        mBuilder.setContentText(decryptedBundle.getString("cmfn") + ":" + contentText);
	        mBuilder.setAutoCancel(true);
	        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
	        bigTextStyle.bigText(database.getUnreadChatSummary() + "," + decryptedBundle.getString("cmfn") + ":" + contentText);
	        mBuilder.setStyle(bigTextStyle);
	        mBuilder.setTicker(decryptedBundle.getString("cmfn") + ":" + contentText);

	        // Unlike chat messages there is no per-channel mute check here; only the 3000 ms
	        // window and silent mode decide, and the sound is the same package resource used for
	        // private chat messages.
	        if( lastNotificationTime + 3000 <= System.currentTimeMillis() && AppCore.AppState.config.silentMode == false)
	            mBuilder.setSound(Uri.parse("android.resource://" + AppCore.AppState.getPackageName() + "/2131689474"));

	        lastNotificationTime = System.currentTimeMillis();
	        mBuilder.setContentIntent(contentIntent);
	        NotificationManager mNotificationManager = (NotificationManager) AppCore.AppState.getSystemService(Context.NOTIFICATION_SERVICE);
	        mNotificationManager.notify(2, mBuilder.build());
		}
		catch (Exception e) {

		}
	}

	/**
	 * Types 25 and 26 both set the message's stored status to 1 by its cmuid and broadcast status
	 * 1 for its thread; any other type changes nothing. 26 is also the type sendHeldMessages
	 * passes to config.sendCommand.
	 */
	final void handleAckType(String message, int ackType, String cmuid, String chatThreadID) {
		switch (ackType) {
		case 25:
			new ChannelDatabase(AppCore.AppState).updateChatMessageStatus(cmuid, 1);
			broadcastChatStatus(chatThreadID, cmuid, 1);
			break;
		case 26:
			new ChannelDatabase(AppCore.AppState).updateChatMessageStatus(cmuid, 1);
			broadcastChatStatus(chatThreadID, cmuid, 1);
			break;
		}

	}

	/**
	 * Returns false without sending when there is no connection, the socket or the device network
	 * is down, stream management is unavailable, or the session is waiting to resume. True means
	 * Chat.send returned; delivery is reported later by MessageAckListener, which carries the row
	 * id, callback and ack details. Any exception, such as a toJID that is not a bare entity JID,
	 * gives false.
	 */
	public static boolean sendChatMessage(String toJID, String message, final long messageID, final int ackType, final String cmuid, final String chatThreadID, final Callbacks.ResultListener callback)
	{
		// getActiveNetworkInfo returns null with no network, which counts as disconnected.
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) AppCore.AppState.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean connected = (activeNetworkInfo != null) && activeNetworkInfo.isConnected();
		if (connection == null) return false;

		// Both the XMPP socket and an active Android network are required.
		if (connection.isConnected() == false || connected == false) return false;
		if (connection.isSmAvailable() == false) return false;
		if (connection.isDisconnectedButSmResumptionPossible()) return false;

		try {
			Message msg = new Message();
			msg.setBody(message);
			msg.setType(Message.Type.chat);

			// Registered under the new message's stanza id before sending, so an acknowledgement
			// that comes back at once still finds its listener.
			connection.addStanzaIdAcknowledgedListener(msg.getStanzaId(), new MessageAckListener(messageID, callback, message, ackType, cmuid, chatThreadID));

			EntityBareJid toJid;
			toJid = JidCreate.entityBareFrom(toJID);
			ChatManager chatManager = ChatManager.getInstanceFor(connection);
			Chat chat = chatManager.chatWith(toJid);
			chat.send(msg);

			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	/**
	 * Resets and flushes the pending queue only after a fresh, successful connect; when the link
	 * is already up connect returns false and nothing is resent.
	 */
	public synchronized boolean connectAndFlush() {
		if (connect() == true) {
			database.resetPendingMessages();
			sendPendingMessages();
			return true;
		}
		return false;
	}

	/**
	 * Maps a processed bundle's msgtype to broadcasts and, for some types, notifications or a
	 * short vibration. Returns at once while AppCore.AppState is null, so the null checks in the
	 * cases below always pass. Most cases use sendBroadcast; chat delivery receipts,
	 * DEVICE_REG_STATUS and PAYMENT_STATUS use AppCore.AppState.sendAppBroadcast with true.
	 */
	public void dispatchMessage(Bundle bundle)
	{
		if (AppCore.AppState == null) {
			return;
		}
		switch (bundle.getString("msgtype")) {
		case "USER_UNSUBSCRIBE":
		case "OWNER_UNSUBSCRIBE":
		case "KAST":
		case "PRE_SUBKAST":
		case "CHANNEL_SUBAPPROVAL":
		case "CHANNEL_SUBREJECT":
		case "CHANNEL_SUBAPPROVAL_WAITING":
		case "CHANNEL_NOOPERATION":
		case "KAST_APPROVAL":
		case "KAST_APPROVAL_RECEIPT":
		case "CHANNEL_SUB_REQUEST":
		case "DEVICE_REG_APPROVAL":
		case "SURVEY":
		case "KAST_SYNC":
			// Channel and kast events broadcast NewMsg with the channel id and message type, then
			// show a kast notification only when notifications are on and the channel's notify
			// status is 1.
			if (AppCore.AppState != null) {
				Intent intent = new Intent();
				intent.setAction("NewMsg");
				intent.putExtra("serverchannelid", bundle.getLong("serverchannelid"));
				intent.putExtra("messagetype", bundle.getString("msgtype"));
				AppCore.AppState.sendBroadcast(intent);
			}

			if (AppCore.AppState.config.notificationsEnabled == true) {
				if (database.getChannelNotifyStatus(bundle.getLong("serverchannelid")) == 1) {
					showNewKastNotification(bundle);
				}
			}
			break;
		case "POLL_NEW":
		case "POLL_APPROVAL":
		case "POLL_APPROVAL_RECEIPT":
			// Poll events send NewMsg without messagetype but notify under the same two
			// conditions.
			if (AppCore.AppState != null) {
				Intent intent = new Intent();
				intent.setAction("NewMsg");
				intent.putExtra("serverchannelid", bundle.getLong("serverchannelid"));
				AppCore.AppState.sendBroadcast(intent);
			}
			if (AppCore.AppState.config.notificationsEnabled == true) {
				if (database.getChannelNotifyStatus(bundle.getLong("serverchannelid")) == 1) {
					showNewKastNotification(bundle);
				}
			}
			break;
		case "POLL_RESULT":
		case "POLL_CLOSE":
			if (AppCore.AppState != null) {
				Intent intent = new Intent();
				intent.setAction("NewMsg");
				intent.putExtra("serverchannelid", bundle.getLong("serverchannelid"));
				AppCore.AppState.sendBroadcast(intent);
			}
			// Poll results never notify; while activePollKastId is not 0, LKPOLLRESULT is also
			// sent with the kast id.
			if (AppCore.activePollKastId != 0) {
				Intent intentPollResult = new Intent();
				intentPollResult.setAction("LKPOLLRESULT");
				intentPollResult.putExtra("serverKastID", bundle.getLong("serverkastid"));
				AppCore.AppState.sendBroadcast(intentPollResult);
			}
			break;
		case "CHANNEL_PROPERTYUPDATE":
			if (AppCore.AppState != null) {
				Intent intent = new Intent();
				intent.setAction("NewMsg");
				intent.putExtra("serverchannelid", bundle.getLong("serverchannelid"));
				AppCore.AppState.sendBroadcast(intent);
			}

			break;
		case "PREV_KAST_STATUS":
			if (AppCore.AppState != null) {
				Intent intent = new Intent();
				intent.setAction("PreviousKastStatus");
				intent.putExtra("serverchannelid", bundle.getLong("serverchannelid"));
				intent.putExtra("haskast", bundle.getInt("haskast"));
				AppCore.AppState.sendBroadcast(intent);
			}
			break;
		case "KAST_CHAT":
			if (AppCore.AppState != null) {
				// Chat type 5 uses cmdid as the thread id and other types ctid, matching
				// chatIntent.
				String threadId = "";
				if (bundle.getInt("ctt") == 5) {
					threadId = bundle.getString("cmdid");
				}
				else{
					threadId = bundle.getString("ctid");
				}
				// its delivery receipt
				if (bundle.getInt("isdelrecp") == 1) {
					Intent intentNewMsg = new Intent();
					intentNewMsg.setAction("KAST.CHAT.MSG_STAT");
					intentNewMsg.putExtra("ctid", threadId);
					intentNewMsg.putExtra("status", 2);
					intentNewMsg.putExtra("serverchannelid", bundle.getLong("serverchannelid"));
					intentNewMsg.putExtra("serverkastid", bundle.getLong("serverkastid"));
					intentNewMsg.putExtra("cmuid", bundle.getString("cmuid"));
					AppCore.AppState.sendAppBroadcast(intentNewMsg, true);
				}
				else{
					Intent intentNewMsg = new Intent();
					intentNewMsg.setAction("KAST.CHAT.NEWMSG");
					intentNewMsg.putExtra("ctid", threadId);
					intentNewMsg.putExtra("serverchannelid", bundle.getLong("serverchannelid"));
					intentNewMsg.putExtra("serverkastid", bundle.getLong("serverkastid"));
					intentNewMsg.putExtra("cmuid", bundle.getString("cmuid"));
					intentNewMsg.putExtra("reloadadapter", 0);
					AppCore.AppState.sendBroadcast(intentNewMsg);
					// Make sound and notification on the chat message based on the setting
					switch (bundle.getInt("ctt"))
					{
						case 1:
						case 2:
							if (database.getKastChatNotifyStatus(bundle.getLong("serverkastid")) == 1 && AppCore.AppState.config.notificationsEnabled == true) {
								if (!AppCore.activeChatThreadId.equals(threadId) && database.getChannelNotifyStatus(bundle.getLong("serverchannelid")) == 1) {
									showChatNotification(bundle);
								}
								else{
									final Vibrator v = (Vibrator) AppCore.AppState.getSystemService(Context.VIBRATOR_SERVICE);
									v.vibrate(40);
								}
							}
							break;
						case 3:
						case 4:
							if (database.getChannelChatNotifyStatus(bundle.getLong("serverchannelid")) == 1 && AppCore.AppState.config.notificationsEnabled == true) {
								if (!AppCore.activeChatThreadId.equals(threadId) && database.getChannelNotifyStatus(bundle.getLong("serverchannelid")) == 1) {
									showChatNotification(bundle);
								}
								else{
									final Vibrator v = (Vibrator) AppCore.AppState.getSystemService(Context.VIBRATOR_SERVICE);
									v.vibrate(40);
								}
							}
							break;
						case 5:
							if (AppCore.AppState.config.notificationsEnabled == true) {
								if (!AppCore.activeChatThreadId.equals(threadId)) {
									showChatNotification(bundle);
								}
								else{
									final Vibrator v = (Vibrator) AppCore.AppState.getSystemService(Context.VIBRATOR_SERVICE);
									v.vibrate(40);
								}
							}
							break;
					}

				}
			}
			break;
		case "OTO_RECEIPT":
		{
			// Private-chat read receipt: status 4 for the thread id that processMessage found
			// through saveChatReceipt, with channel and kast ids sent as 0.
			Intent intent = new Intent();
			intent.setAction("KAST.CHAT.MSG_STAT");
			intent.putExtra("ctid", bundle.getString("ctid"));
			intent.putExtra("status", 4);
			intent.putExtra("serverchannelid", 0);
			intent.putExtra("serverkastid", 0);
			intent.putExtra("cmuid", bundle.getString("cmuid"));
			AppCore.AppState.sendBroadcast(intent);
			break;
		}
		case "ONE_TO_ONE_CHAT_REQ_STATUS":
		{
			// A request status change sends reloadadapter 1 instead of 0 and passes cmrtp on. When
			// the thread is not open a notification is shown if notifications are on; when it is
			// open the phone vibrates for 40 ms whatever that setting is.
			Intent intent = new Intent();
			intent.setAction("KAST.CHAT.NEWMSG");
			intent.putExtra("ctid", bundle.getString("ctid"));
			intent.putExtra("serverchannelid", 0);
			intent.putExtra("serverkastid", 0);
			intent.putExtra("cmrtp", bundle.getInt("cmrtp"));
			intent.putExtra("reloadadapter", 1);
			intent.putExtra("cmuid", bundle.getString("cmuid"));
			AppCore.AppState.sendBroadcast(intent);
			if (!AppCore.activeChatThreadId.equals(bundle.getString("ctid"))) {
				if (AppCore.AppState.config.notificationsEnabled == true) {
					showPrivateChatNotification(bundle);
				}
			}
			else{
				final Vibrator v = (Vibrator) AppCore.AppState.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(40);
			}
			break;
		}
		case "KAST_CHAT_MEMBER_UPDATE":
			if (AppCore.AppState != null) {
				// isdelrecp comes from updateChatMembers: 1 broadcasts status 1; 2 broadcasts a
				// new message and vibrates for 20 ms only when that thread is open and the kast's
				// chat notifications and the global setting are on; other values do nothing.
				if (bundle.getInt("isdelrecp") == 1) {
					Intent intentNewMsg = new Intent();
					intentNewMsg.setAction("KAST.CHAT.MSG_STAT");
					intentNewMsg.putExtra("ctid", bundle.getString("ctid"));
					intentNewMsg.putExtra("status", 1);
					intentNewMsg.putExtra("cmuid", bundle.getString("cmuid"));
					AppCore.AppState.sendBroadcast(intentNewMsg);
				}
				else if (bundle.getInt("isdelrecp") == 2) {
					Intent intentNewMsg = new Intent();
					intentNewMsg.setAction("KAST.CHAT.NEWMSG");
					intentNewMsg.putExtra("ctid", bundle.getString("ctid"));
					intentNewMsg.putExtra("reloadadapter", 0);
					intentNewMsg.putExtra("cmuid", bundle.getString("cmuid"));
					AppCore.AppState.sendBroadcast(intentNewMsg);
					if (database.getKastChatNotifyStatus(bundle.getLong("serverkastid")) == 1 && AppCore.AppState.config.notificationsEnabled == true) {
						if (AppCore.activeChatThreadId.equals(bundle.getString("ctid"))) {
							final Vibrator v = (Vibrator) AppCore.AppState.getSystemService(Context.VIBRATOR_SERVICE);
							v.vibrate(20);
						}
					}
				}
			}
			break;
			case "FORM_KAST_UPDATE":
			case "KAST_MESSAGE_UPDATE":
				if (AppCore.AppState != null) {
					Intent intent = new Intent();
					intent.setAction("NewMsg");
					// These two types read the ids with a default of 0, so a missing channelid or
					// kastid element is sent as 0.
					intent.putExtra("serverchannelid", bundle.getLong("serverchannelid", 0));
					intent.putExtra("serverkastid", bundle.getLong("serverkastid", 0));
					AppCore.AppState.sendBroadcast(intent);

				}
				break;
		case "DELETE_REQUEST":
			if (AppCore.AppState != null) {
				Intent intentKastMgrMsg = new Intent();
				intentKastMgrMsg.setAction("DELETE_REQUEST");
				// The whole parsed bundle is copied into the extras, forXml with the raw text
				// included.
				intentKastMgrMsg.putExtras(bundle);
				AppCore.AppState.sendBroadcast(intentKastMgrMsg);
			}
			break;
		case "SUB_FILTER_MASTER":
			if (AppCore.AppState != null) {
				Intent intentKastMgrMsg = new Intent();
				intentKastMgrMsg.setAction("LK.SUB.FILTER.UPDATE");
				// Only the channel id is passed, not the parsed bundle.
				Bundle extras = new Bundle();
				extras.putLong("serverchannelid", bundle.getLong("serverchannelid"));
				intentKastMgrMsg.putExtras(extras);
				AppCore.AppState.sendBroadcast(intentKastMgrMsg);
			}
			break;
		case "DEVICE_REG_STATUS":
			if (AppCore.AppState != null) {
				Intent intentKastMgrMsg = new Intent();
				intentKastMgrMsg.setAction("LK.DEVICE.APPROVAL.UPDATE");
				intentKastMgrMsg.putExtra("regstatus", bundle.getInt("regstatus"));
				// The bundle here is the one updateDeviceRegStatus returned, not the parsed one.
				AppCore.AppState.sendAppBroadcast(intentKastMgrMsg, true);
			}
			break;
		case "KAST_STATE_UPDATE":
			if (AppCore.AppState != null) {
				Intent intentKastMgrMsg = new Intent();
				intentKastMgrMsg.setAction("LK.KAST.CLASSIFICATION.UPDATE");
				intentKastMgrMsg.putExtra("serverkastid", bundle.getLong("serverkastid"));
				AppCore.AppState.sendBroadcast(intentKastMgrMsg);
			}
			break;
		case "CABINET_FOLDER":
			if (AppCore.AppState != null) {
				Intent intent = new Intent();
				intent.setAction("CHANNEL.DATA.CABINET");
				intent.putExtra("serverchannelid", bundle.getLong("serverchannelid"));
				intent.putExtra("parentid", bundle.getLong("parentid"));
				intent.putExtra("subfolders", bundle.getString("subfolders"));
				intent.putExtra("subkasts", bundle.getString("subkasts"));
				AppCore.AppState.sendBroadcast(intent);
			}
			break;
		case "KAST_SYNC_STATUS":
		case "FOLDER_SYNC_STATUS":
		case "FOLDER_DELETE":
			if (AppCore.AppState != null) {
				Intent intent = new Intent();
				intent.setAction("CHANNEL.DATA.CABINET.SYNC");
				intent.putExtra("serverchannelid", bundle.getLong("serverchannelid"));
				AppCore.AppState.sendBroadcast(intent);
			}
			break;
		case "DEVICE_INFO":
			if (AppCore.AppState != null) {
				Intent intent = new Intent();
				intent.setAction("KAST.CHAT.DIV.INFO");
				// The bundle is nested under the single extra DATA rather than merged into the
				// extras.
				intent.putExtra("DATA", bundle);
				AppCore.AppState.sendBroadcast(intent);
			}
			break;
		case "APP_SETTINGS":
		case "WHITELABEL_CHANNEL_SORT_ORDER":
			if (AppCore.AppState != null) {
				Intent intent = new Intent();
				intent.setAction("LKAPP.UI.CHANGE");
				AppCore.AppState.sendBroadcast(intent);
			}
			break;
		case "FORM_MASTER":
			if (AppCore.AppState != null) {
				Intent intent = new Intent();
				intent.setAction("LKAPP.PROFILE.FORM.CHANGE");
				intent.putExtras(bundle);
				AppCore.AppState.sendBroadcast(intent);
			}
			break;
		case "CHANNEL_CATEGORY_UPDATE":
			if(AppCore.AppState != null) {
				Intent intent = new Intent();
				intent.setAction("CHANNEL_CATEGORY_UPDATE");
				intent.putExtras(bundle);
				AppCore.AppState.sendBroadcast(intent);
			}
			break;
		case "INVITED_APP_ROLE":
			if (AppCore.AppState != null) {
				Intent intent = new Intent();
				intent.setAction("INVITED_APP_ROLE");
				intent.putExtra("requestid",bundle.getLong("requestid"));
				intent.putExtra("roleid",bundle.getLong("roleid"));
				AppCore.AppState.sendBroadcast(intent);
			}
			break;
		case "SUB_LOCATION_HISTORY":
		{
			if(AppCore.AppState!=null) {

				Intent intent = new Intent();
				intent.setAction("LOCATION_HISTORY");
				intent.putExtra("requestid", bundle.getLong("requestid"));
				intent.putExtra("trackid", bundle.getString("trackid"));
				intent.putExtra("status", bundle.getInt("status"));
				intent.putExtra("locationdata", bundle.getString("locationdata"));
				AppCore.AppState.sendBroadcast(intent);
			}

			break;
		}
		case "AVAILABLE_TRACKS":
		{
			if(AppCore.AppState!=null) {

				Intent intent = new Intent();
				intent.setAction("AVAILABLE_TRACKS");
				intent.putExtra("requestid", bundle.getLong("requestid"));
				intent.putExtra("trackinfo", bundle.getString("trackinfo"));
				intent.putExtra("status", bundle.getInt("status"));
				AppCore.AppState.sendBroadcast(intent);
			}

			break;
		}
		case "MULTIPLE_DEVICE_BLOCK":
		{
		    // processMessage has already cleared user data and stored the block flags before this
		    // runs.
		    AppCore.AppState.blockMultipleDevice();

			break;
		}
		case "PAYMENT_STATUS":
		{
		    Intent intent = new Intent();
			intent.setAction("PAYMENT_STATUS");
			intent.putExtra("txnid", bundle.getString("txnid"));
			intent.putExtra("status", bundle.getInt("status"));
			intent.putExtra("txmessage", bundle.getString("txmessage"));
            AppCore.AppState.sendAppBroadcast(intent, true);

			break;
		}
		case "CABINET_ACCESS":
		{
			if (AppCore.AppState != null) {
				Intent intentUpdateAdapter = new Intent();
				intentUpdateAdapter.setAction("CHANNEL.DATA.CABINET.SYNC");
				// CABINET_ACCESS reads channelserverid, the key parseElement fills from cid, while
				// the other cases read serverchannelid from channelid.
				intentUpdateAdapter.putExtra("serverchannelid", bundle.getLong("channelserverid"));
				AppCore.AppState.sendBroadcast(intentUpdateAdapter);
			}
			break;
		}
		case "KAST_SOCIAL_INFO": {
            if (AppCore.AppState != null) {
                Intent intentKastMgrMsg = new Intent();
                intentKastMgrMsg.setAction("KAST_SOCIAL_INFO");
                // The bundle is nested under the single extra socialbundle.
                intentKastMgrMsg.putExtra("socialbundle", bundle);
                AppCore.AppState.sendBroadcast(intentKastMgrMsg);
            }
            break;
        }
        case "DIR_ADV_PROPERTIES":
        	if (AppCore.AppState != null) {
        		Intent intentKastMgrMsg = new Intent();
                intentKastMgrMsg.setAction("DIR_ADV_PROP");
                intentKastMgrMsg.putExtra("serverchannelid", bundle.getLong("serverchannelid"));
                AppCore.AppState.sendBroadcast(intentKastMgrMsg);
        	}
        	break;
    	case "CHAT_DELETE":
    		if (AppCore.AppState != null) {
        		Intent intentKastMgrMsg = new Intent();
                intentKastMgrMsg.setAction("CHAT_DELETE");
                intentKastMgrMsg.putExtra("cmuid", bundle.getString("cmuid"));
                AppCore.AppState.sendBroadcast(intentKastMgrMsg);
        	}
        	break;
    	// SYS_FIELD_UPDATE and unknown types broadcast nothing.
    	case "SYS_FIELD_UPDATE":
    	default:
    		break;
		}
	}

	/**
	 * Shows the single kast notification, id 1. Nothing happens when the inapp_notif_required
	 * resource is "0", the notify element is 0 (a missing one counts as 1), or the channel's
	 * category id is 3. The tap opens UnreadActivity for a device registered with AppEventLogger
	 * and an empty Intent otherwise.
	 */
	public void showNewKastNotification(Bundle decryptedBundle) {
		if (AppCore.AppState.getResources().getString(R.string.inapp_notif_required).equals("0")) {
			return;
		}
		if (decryptedBundle.getInt("notify", 1) != 0) {
			int channelCategoryID = database.getChannelCategoryId(decryptedBundle.getLong("serverchannelid"));
			CharSequence message = null;
			if (channelCategoryID != 3) {
				// Every branch, default included, gives the same text, for example New Kast from
				// Campus when appName is Campus.
				switch (decryptedBundle.getString("msgtype")) {
					case "USER_UNSUBSCRIBE":
					case "OWNER_UNSUBSCRIBE":
					case "KAST":
					case "PRE_SUBKAST":
					case "CHANNEL_SUBAPPROVAL":
					case "CHANNEL_SUBREJECT":
					case "CHANNEL_SUBAPPROVAL_WAITING":
					case "CHANNEL_NOOPERATION":
					case "KAST_APPROVAL":
					case "KAST_APPROVAL_RECEIPT":
					case "CHANNEL_SUB_REQUEST":
					case "DEVICE_REG_APPROVAL":
					case "SURVEY":
					case "KAST_SYNC":
					case "POLL_NEW":
					case "POLL_APPROVAL":
					case "POLL_APPROVAL_RECEIPT":
						message = "New Kast from " + config.appName;
						break;
					default:
						message = "New Kast from " + config.appName;
						break;
				}
				try {
					PendingIntent contentIntent = null;
					AppEventLogger logger = new AppEventLogger(AppCore.AppState);
					if (!logger.isRegistered()) {
						contentIntent = PendingIntent.getActivity(AppCore.AppState, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
					}
					else{
						Intent intent = new Intent(AppCore.AppState, UnreadActivity.class);
						intent.putExtra("requestFrom", "Notification");
						contentIntent = PendingIntent.getActivity(AppCore.AppState, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					}
					NotificationCompat.Builder mBuilder = notificationBuilder();
					mBuilder.setSmallIcon(R.drawable.ic_launcher);
					mBuilder.setContentTitle(config.appName);
					mBuilder.setContentText(message);
					mBuilder.setAutoCancel(true);
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
					// The expanded text is the database's unread kast summary, a newline, then one
					// line per unread kast from buildUnreadSummary.
					bigTextStyle.bigText(database.getUnreadKastSummary() + "\n" + buildUnreadSummary());
					mBuilder.setStyle(bigTextStyle);
					mBuilder.setTicker((CharSequence) database.getUnreadKastSummary());
					// messages sent before the channel was joined stay silent
					if (decryptedBundle.getInt("isprechmsg", 0) == 0) {
						// Sound needs the 3000 ms gap, silent mode off and an unmuted channel,
						// with no type exempt from the mute. The time is updated only for messages
						// sent after joining, so pre-channel messages do not start a new quiet
						// window.
						if (((lastNotificationTime + 3000) <= System.currentTimeMillis()) && (AppCore.AppState.config.silentMode == false)
								&& (database.getChannelMuteStatus(decryptedBundle.getLong("serverchannelid")) == 0)) {
							mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
						}
						lastNotificationTime = System.currentTimeMillis();
					}
					mBuilder.setContentIntent(contentIntent);
					NotificationManager mNotificationManager = (NotificationManager) AppCore.AppState
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// mId allows you to update the notification
					// later on.
					mNotificationManager.notify(1, mBuilder.build());

				}
				catch (Exception e) {
				}

			}

		}
	}

	/**
	 * Reads one published item of the pubsub node nodeId, wraps it in PollItemExtension and stores
	 * it through savePollNodeItem. A node with no items returns early, itemIndex -1 stores
	 * nothing, and any failure, including an index past the last item, is swallowed.
	 */
	public void fetchPollResult(String nodeId, String nodeHost, int itemIndex) {
		try {
			LeafNode node;
			try {
				PubSubManager manager = PubSubManager.getInstance(connection);
				node = null;
				try {
					node = (LeafNode) manager.getNode(nodeId);
				} catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
				}
				// getItems asks the node for its current items; an empty list means there is no
				// result to store.
				if (node.getItems().size() == 0) {
					return;
				}
			} catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
				return;
			}
			if (itemIndex != -1 && node.getItems().get(itemIndex) != null) {
				// The item is serialized to XML text, wrapped, and serialized again so the
				// database receives a string.
				String itemXml = ((Item) node.getItems().get(itemIndex)).toXML("messaging.example").toString();
				String resultXml = new PollItemExtension(this, itemXml).toXML("messaging.example").toString();
				new ChannelDatabase(AppCore.AppState).savePollNodeItem(resultXml);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Saves one parsed message and then deletes its received row messageID, even after a caught
	 * exception. Two paths return early: a bundle flagged isError is deleted at once, and any type
	 * but DEVICE_BLOCK on an unregistered device (registrationStatus 0) returns without deleting
	 * the row. A bundle with no msgtype is only deleted. Synchronized so messages are stored one
	 * at a time.
	 */
	public synchronized void processMessage(Bundle b, long messageID) {
		Bundle dbBundle = null;
		try {
			if (b.getBoolean("isError", false)) {
				database.deleteReceivedMessage(messageID);
				return;
			}
			if (b.containsKey("msgtype")) {
				// The unbraced inner if belongs to this one: DEVICE_BLOCK goes through before
				// registration, while every other type returns here, row kept, until
				// registrationStatus is non-zero.
				if(!b.getString("msgtype").equals("DEVICE_BLOCK") )
				if(AppCore.AppState.config.registrationStatus == 0)
				{
					return;
				}
				// the chat bot's settings, where ChatBotActivity reads them
				for (String key : new String[] {"botname", "botaname", "botcid", "botrgn", "botvenabled"})
					if (b.containsKey(key)) AppCore.preferences.edit().putString(key, b.getString(key)).apply();

				switch (b.getString("msgtype"))
				{
					case "USER_UNSUBSCRIBE":
					case "OWNER_UNSUBSCRIBE":
					case "KAST":
					case "PRE_SUBKAST":
					case "CHANNEL_SUBAPPROVAL":
					case "CHANNEL_SUBREJECT":
					case "CHANNEL_SUBAPPROVAL_WAITING":
					case "CHANNEL_NOOPERATION":
					case "KAST_APPROVAL":
					case "KAST_APPROVAL_RECEIPT":
					case "CHANNEL_SUB_REQUEST":
					case "DEVICE_REG_APPROVAL":
					case "KAST_SYNC":
					case "SURVEY":
						// Stored only when config.isValidKast accepts the bundle and saveKast
						// returns true; anything else is ignored without an ack. A saved kast is
						// dispatched, sets newMessageFlag and refreshes the unread badge.
						if (config.isValidKast(b) && database.saveKast(b, config.accountId)) {
							dispatchMessage(b);
							AppCore.AppState.newMessageFlag = 1;
							AppCore.AppState.updateUnreadBadge();

							// Every type but KAST_SYNC is acked with type 1 and the kast and
							// channel ids; KAST_SYNC sends no ack and, for a category 6 channel,
							// records the cabinet sync time instead.
							if (!b.getString("msgtype").equals("KAST_SYNC"))
								config.sendAck(1, b.getLong("serverkastid"), b.getLong("serverchannelid"));
							else {
								if (database.getChannelCategoryId(b.getLong("serverchannelid")) == 6) {
									database.setCabinetSyncTime(b.getLong("serverchannelid"), System.currentTimeMillis());
								}
							}

							// After an unsubscribe or no-op, the app is told when no subscribed
							// channel is left; after an approval, when at least one exists.
							switch (b.getString("msgtype")) {
								case "USER_UNSUBSCRIBE":
								case "OWNER_UNSUBSCRIBE":
								case "CHANNEL_NOOPERATION": {
									if (!database.hasSubscribedChannels()) {
										AppCore.AppState.onAllChannelsUnsubscribed();
									}
									break;
								}
								case "CHANNEL_SUBAPPROVAL": {
									if (database.hasSubscribedChannels()) {
										AppCore.AppState.onChannelSubscribed();
									}
									break;
								}
							}
							// A kast id of 0 or a missing one skips markForRefresh.
							if(b.getLong("serverkastid",0) != 0)
								database.markForRefresh(b.getLong("serverkastid",0), "3");
							// a new kast's media comes down by itself where the media download settings allow it
							if (b.getString("msgtype").equals("KAST") && b.getInt("urltype") != 1)
								SettingMediaDLActivity.autoDownload(AppCore.AppState, database, b);
						}
						break;
				case "POLL_NEW":
				case "POLL_APPROVAL":
				case "POLL_APPROVAL_RECEIPT":
					// Polls follow the kast path: saved, dispatched, badge refreshed and acked
					// with type 1, but without the validity check.
					if (database.savePoll(b, config.accountId)) {
						dispatchMessage(b);
						AppCore.AppState.newMessageFlag = 1;
						AppCore.AppState.updateUnreadBadge();
						config.sendAck(1, b.getLong("serverkastid"), b.getLong("serverchannelid"));
					}
					break;
				case "POLL_RESULT":
				case "POLL_CLOSE":
					// A result or close updates the stored poll and dispatches, but sends no ack
					// and leaves the badge alone.
					if (database.updatePollResult(b)) {
						dispatchMessage(b);
						AppCore.AppState.newMessageFlag = 1;
					}

					break;
				case "SYS_FIELDCHANGE":
					database.saveSystemFieldChange(b);
					break;
				case "CHANNEL_PROPERTYUPDATE":
					// If the channel is not stored yet, the text in rawXml is kept as deferred
					// type 1 under the channel id and uid instead. The other deferred types here
					// are 5 for a white-label delete, 3 for a chat message keyed by kast id and 6
					// for a type 2 delete request keyed by id.
					if (config.isValidChannel(b)) {
						if (database.isChannelAvailable(b.getLong("serverchannelid"))) {
							database.updateChannelProperties(b);
							dispatchMessage(b);
							AppCore.AppState.newMessageFlag = 1;
						} else {

							database.saveDeferredMessage(b.getLong("serverchannelid"), 1, rawXml, b.getString("uid"));
						}
					}
					break;
				case "CHANNEL_SUBCOUNTCHANGE":
					database.updateSubscriberCount(b);
					break;
				case "PREV_KAST_STATUS":
					database.updatePreviousKastStatus(b);
					dispatchMessage(b);

					break;
				case "CHANNEL_AUTHORUPDATE":
					if (config.isValidChannel(b)) {
						database.updateChannelAuthor(b);
					}

					break;
				case "APPROVAL_ACK":
					database.saveApprovalAck(b);

					break;
				case "CHANNEL_SUB_REQUEST_ACK":
					database.saveSubscriptionRequestAck(b);

					break;
				case "PING": {
					// Answers a ping with XML carrying the received date, the current date and the
					// device id, like
					// <lkkast><mtype>7</mtype><dater>D</dater><dates>N</dates><deviceid>I</deviceid></lkkast>,
					// sent as type 7 PING_PONG.
					String replyPing = "<lkkast><mtype>7</mtype><dater>" + b.getString("date") + "</dater><dates>"
							+ config.getCurrentDate() + "</dates><deviceid>" + config.deviceId + "</deviceid></lkkast>";
					config.sendXml(replyPing, 7, "PING_PONG", true, "");

					break;
				}
				case "VERSION":
					// The reply is built by config.buildVersionXml from the request date and sent
					// as type 8 APP_VER.
					config.sendXml(config.buildVersionXml(b.getString("date")), 8, "APP_VER", true, "");

					break;
				case "MIN_VERSION_SUPPORTED":
					// config.refresh runs after the save, the same order used for
					// VERSION_UPGRADE_INFO and DEVICE_BLOCK.
					database.saveMinimumVersion(b);
					config.refresh();

					break;
				case "KAST_STATISTICS":
					database.updateKastStatistics(b);
					if (AppCore.AppState != null) AppCore.AppState.sendBroadcast(new Intent("KAST_STATISTICS"));
					break;
				case "CHANNEL_STATISTICS":
					database.updateChannelStatistics(b);
					break;
				case "CHANNEL_SEARCH_RESULT":
					if (AppCore.AppState != null) {
						Intent intentKastMgrMsg = new Intent();
						// Search type 8 goes to lk.textsearchresult and every other type to
						// lk.specialsearchresult, with the full bundle as extras.
						if(b.getInt("type") == 8)
							intentKastMgrMsg.setAction("lk.textsearchresult");
						else
							intentKastMgrMsg.setAction("lk.specialsearchresult");

						intentKastMgrMsg.putExtras(b);
						AppCore.AppState.sendBroadcast(intentKastMgrMsg);
					}
					break;
				case "WHITELABEL_CHANNEL":
					// The channel is saved and marked for refresh only when valid and white-label
					// enabled, but NewMsg is broadcast in every case.
					if (config.isValidChannel(b)) {
						if (config.isWhitelabelEnabled(b)) {
							database.saveWhitelabelChannel(b);
							database.markForRefresh(b.getLong("serverchannelid"),"1,5,6");
						}
					}
					if (AppCore.AppState != null) {
						Intent intent = new Intent();
						intent.setAction("NewMsg");
						intent.putExtra("serverchannelid", b.getLong("serverchannelid"));
						intent.putExtra("messagetype", b.getString("msgtype"));
						AppCore.AppState.sendBroadcast(intent);
					}
					break;
				case "CHANNEL_CATEGORY_UPDATE":
					database.updateChannelCategories(b);
					dispatchMessage(b);
					break;
			    case "ENABLE_CATEGORY_SEARCH":
                     database.setCategorySearchEnabled(b);
					 break;
				case "WHITELABEL_CHANNEL_DELETE":
					// A channel not stored yet is deferred as type 5; NewMsg is still broadcast in
					// both cases.
					if (database.isChannelAvailable(b.getLong("serverchannelid"))) {
						database.deleteWhitelabelChannel(b.getLong("serverchannelid"));
						dispatchMessage(b);
					} else {

						database.saveDeferredMessage(b.getLong("serverchannelid"), 5, rawXml, b.getString("uid"));
					}
					if (AppCore.AppState != null) {
						Intent intent = new Intent();
						intent.setAction("NewMsg");
						intent.putExtra("serverchannelid", b.getLong("serverchannelid"));
						intent.putExtra("messagetype", b.getString("msgtype"));
						AppCore.AppState.sendBroadcast(intent);
					}
					break;
				case "KAST_CHAT": {
					// A positive result from saveChatMessage is passed on as isdelrecp, which
					// dispatchMessage reads to tell a delivery receipt (1) from a new message.
					// Zero or less keeps the raw XML as deferred type 3 under the kast id, unless
					// that id is 0.
					int chatMessageStatus = database.saveChatMessage(b);
					if (chatMessageStatus > 0) {
						b.putInt("isdelrecp", chatMessageStatus);
						dispatchMessage(b);
						AppCore.AppState.updateUnreadBadge();
						database.updateChatThread(b);
					}
					else{
						if(b.getLong("serverkastid",0) != 0)
						database.saveDeferredMessage(b.getLong("serverkastid",0), 3, rawXml, b.getString("uid"));
					}
					break;
				}
				case "ONE_TO_ONE_CHAT_REQ_STATUS":
					if (database.saveChatRequestStatus(b)){
						// When the request is accepted (cmrtp 2), the messages held for that
						// thread are sent before the change is dispatched.
						if (b.getInt("cmrtp") == 2) sendHeldMessages(database.getThreadId(5, b.getString("ctid")), b.getString("ctid"));
						dispatchMessage(b);
						AppCore.AppState.updateUnreadBadge();

					}
					break;
				case "OTO_RECEIPT": {
					String chatThreadID = database.saveChatReceipt(b);
					// saveChatReceipt returns the matching thread id, or an empty string when none
					// matches, in which case nothing is dispatched.
					if (chatThreadID.isEmpty() == false) {
						b.putString("ctid", chatThreadID);
						dispatchMessage(b);
					}
					break;
				}
				case "KAST_CHAT_MEMBER_UPDATE": {
					int chatMsgDeliveryReceipt = database.updateChatMembers(b);
					if (chatMsgDeliveryReceipt > 0) {
						b.putInt("isdelrecp", chatMsgDeliveryReceipt);
						dispatchMessage(b);
						AppCore.AppState.updateUnreadBadge();
					}
					break;
				}
				case "KAST_CHAT_MEMBER_INITIAL_UPDATE":
					database.saveInitialChatMembers(b);
					break;
				case "KAST_CHAT_ACK":
					database.saveChatAck(b);
					break;
				case "KAST_CHAT_STATUS_UPDATE":
					database.updateChatStatus(b);
					break;
				case "KAST_CHAT_DEVICE_DETAILS":
					database.saveChatDeviceDetails(b);
					break;
				case "KAST_MESSAGE_UPDATE":
					database.updateKastMessage(b);
					database.updateKastContent(b);
					dispatchMessage(b);
					if (AppCore.AppState.config.notificationsEnabled == true) {
						if (database.getChannelNotifyStatus(b.getLong("serverchannelid")) == 1) {
							showNewKastNotification(b);
						}
					}
					break;
				case "DELETE_REQUEST": {
					int type = b.getInt("type");
					// A type 2 request is checked against stored channels by its id and deferred
					// as type 6 when the channel is missing; other types are applied at once.
					if (type == 2) {
						if (database.isChannelAvailable(b.getLong("id"))) {
							database.processDeleteRequest(b);
							dispatchMessage(b);
						} else {
							database.saveDeferredMessage(b.getLong("id"), 6, rawXml, b.getString("uid"));
						}
					} else {
						database.processDeleteRequest(b);
						dispatchMessage(b);
					}
					break;
				}
				case "SUB_FILTER_MASTER":
					database.saveFilterMaster(b);
					dispatchMessage(b);

					break;
				case "SUB_FILTER_UPDATE":
					database.updateSubscriberFilter(b);

					break;
				case "SUB_FILTER_SELECTION_STATUS":
					database.updateFilterSelectionStatus(b);
					break;
				case "KAST_CLS_MASTER":
					database.saveClassificationMaster(b);
					break;
				case "KAST_CLS_STATE_UPDATE":
					database.updateClassificationState(b);
					break;
				case "KAST_CLS_MASTER_UPDATE":
					database.updateClassificationMaster(b);
					break;
				case "DEVICE_REG_STATUS":
					dbBundle = database.updateDeviceRegStatus(b);
					// Dispatches the bundle updateDeviceRegStatus returns, not the parsed one.
					dispatchMessage(dbBundle);
					break;
				case "KAST_STATE_UPDATE":
					// A change that updateKastState reports as applied is dispatched with a bundle
					// holding just the type and the kast id.
					if(database.updateKastState(b))
						{
						Bundle extras = new Bundle();
						extras.putString("msgtype", "KAST_STATE_UPDATE");
						extras.putLong("serverkastid", b.getLong("serverkastid"));
							dispatchMessage(extras);
						}

					break;
				case "DEVICE_REG_APPROVAL_ACK":
					database.saveDeviceApprovalAck(b);
					break;
				case "FOLDER_SYNC": {
					long folderId = b.getLong("folderid");
					long parentFolderID = b.getLong("parentid");
					long serverChannelID = b.getLong("serverchannelid");
					String folderName = b.getString("foldername");
					String updateOn = b.getString("updatedon");
					int hasChild = b.getInt("haschild");
					String folderUrl = b.getString("iconurl");
					int defaultState = b.getInt("defaultstate");
					// Saves the folder with 0 for its third argument, then stamps the channel's
					// cabinet sync time with the current time.
					database.saveFolder(folderId, parentFolderID, 0, serverChannelID, folderName, updateOn, hasChild, folderUrl, defaultState);
				    database.setCabinetSyncTime(b.getLong("serverchannelid"),System.currentTimeMillis());
					break;
				}
				case "SYNC_AVAILABLE":
					database.setSyncAvailable(b);
					break;
				case "FOLDER_DELETE":
					database.deleteFolder(b.getLong("serverchannelid"), b.getLong("folderid"));
					dispatchMessage(b);
					break;
				case "FORM_MASTER":
					if (database.saveFormMaster(b))
						dispatchMessage(b);
					break;
				case "DIR_ADV_PROPERTIES":
					database.saveDirectoryProperties(b);
					dispatchMessage(b);
					break;
				case "FORM_KAST_UPDATE":
					database.updateKastMessage(b);
					dispatchMessage(b);
					if (AppCore.AppState.config.notificationsEnabled == true) {
						if (database.getChannelNotifyStatus(b.getLong("serverchannelid")) == 1) {
							showNewKastNotification(b);
						}
					}
					break;
				case "JS_SCRIPT_UPDATE":
					// When needsScriptUpdate returns true an ExpiryTimer is built with the url and
					// version; the object is not kept, so all its work starts from its
					// constructor.
					if(database.needsScriptUpdate(b.getString("url"),b.getString("version"),0)) {
						ExpiryTimer expiry = new ExpiryTimer(AppCore.AppState,b.getString("url"),b.getString("version"));
					}
					break;
				case "DEVICE_INFO":
					dispatchMessage(b);
					break;
				case "BULK_CABINET_DIR_SYNC": {
					int result = database.getBulkSyncStatus(b.getLong("serverchannelid"), b.getLong("requestid"));
					// Only a request whose stored bulk sync status is 2 builds a
					// CabinetZipProcessor with the zip url; as above, the object is not kept.
					if (result == 2) {
						CabinetZipProcessor zipProcess = new CabinetZipProcessor(AppCore.AppState, b.getLong("serverchannelid"), b.getLong("requestid"), b.getString("zipurl"));
					}
					break;
				}
				case "WHITELABEL_CHANNEL_SORT_ORDER":
					database.saveChannelSortOrder(b);
					dispatchMessage(b);
					break;
				case "APP_SETTINGS":
					AppSettingsManager settings = new AppSettingsManager();
					// Malformed settings JSON throws here; the catch skips the dispatch but the
					// row is still deleted.
					settings.applySettings(new JSONObject(b.getString("settings")));
					dispatchMessage(b);
					break;
				case "APP_ROLES":
					database.saveRoleFormMapping(new JSONArray(b.getString("approle_form_mapping")));
					database.saveRoleCategories(new JSONArray(b.getString("approlecat")));
					// With no role selected yet, updateSelectedRole is posted to the main looper,
					// so it runs on the main thread after this call rather than here.
					if(AppCore.AppState.config.profile.selectedRoleId == 0){
						Handler mainThread = new Handler(AppCore.AppState.getMainLooper());
						mainThread.post(new Runnable() {
							@Override
							public void run() {
								updateSelectedRole();
							}
						});
					}
					break;
				case "ADMIN_PROFILE_DATA_UPDATE":
					AppCore.AppState.config.profile.profileXml = b.getString("xmldata");
					// save persists the profile XML right after it is assigned.
					AppCore.AppState.config.profile.save();
					break;
				case "APP_ROLE_FORM_UPDATE":
					database.updateRoleForm(b);
					break;
				case "DEVICE_PROFILE_CUSTOM_FIELD":
					database.saveProfileCustomFields(new JSONArray(b.getString("fields")));
					break;
				case "PRIVACY_POLICY":
					database.savePrivacyPolicyUrl(b.getString("url"));
					AppConstant.privacyPolicyURL = b.getString("url");
					break;
				case "VERSION_UPGRADE_INFO":
					database.saveVersionUpgradeInfo(b);
					config.refresh();
					break;
				case "DEVICE_BLOCK":
					database.saveDeviceBlock(b);
					config.refresh();
					break;
				case "INVITED_APP_ROLE":
					dispatchMessage(b);
					break;
				case "SUB_LOCATION_HISTORY":
					dispatchMessage(b);
					break;
				case "AVAILABLE_TRACKS":
					dispatchMessage(b);
					break;
				case "SYS_FIELD_UPDATE":
					database.updateSystemFields(b);
					// Settings and system fields are reloaded after the database update and before
					// the dispatch.
					AppCore.AppState.config.reloadSettings();
					AppCore.AppState.config.reloadSystemFields();
					dispatchMessage(b);
					break;
				case "MULTIPLE_DEVICE_BLOCK":
				    AppCore.AppState.config.reloadSettings();
				    database.clearUserData();
					SharedPreferences.Editor edit = AppCore.preferences.edit();
					edit.putBoolean("device_blocked", true);
					edit.putString("block_info",b.getString("info"));
					edit.putInt("devicestatus",b.getInt("devicestatus"));
					// commit writes synchronously, so the block flags are stored before
					// dispatchMessage calls blockMultipleDevice.
					edit.commit();
                    dispatchMessage(b);
					break;
				case "PAYMENT_SETTINGS":
					database.savePaymentSettings(b);
					break;
				case "PAYMENT_STATUS":
					// The transaction is marked 2 and the status saved; the result is shown here
					// only when the payment screen is not open and status is 1, and the status is
					// dispatched in every case.
					database.updatePaymentStatus(b.getString("txnid"),2);
					database.savePaymentStatus(b);
					if(!AppCore.AppState.paymentScreenActive) {
						if(b.getInt("status",0) == 1) {
						    AppCore.AppState.showPaymentResult(database.getPayment(b.getString("txnid")));
                        }
					}
					dispatchMessage(b);
					break;

				case "ROLE_CHANGE":
					database.updateRole(b);

					break;
				case "KAST_SOCIAL_INFO":
					database.saveSocialInfo(2, b);
					dispatchMessage(b);
					break;

				case "CHAT_DELETE":
					String Cmuid = b.getString("cmuid");
					database.deleteChatMessage(b, Cmuid);
					dispatchMessage(b);
					break;
                case "ENC_SETTINGS":
                    // A keyid of 0, which parseElement also gives an empty element, is ignored,
                    // and the active key id changes only after saveEncryptionSettings succeeds.
                    if (b.getLong("keyid") != 0) {
                        if (database.saveEncryptionSettings(b)) {
                            database.setEncryptionKeyId(b.getLong("keyid"));
                        }
                    }
                    break;
                case "ACK_USERS":
                    AppSettingsManager ackusers = new AppSettingsManager();
                    ackusers.saveAckUsers(b.getString("ackuserjson"));
                    break;
                // Recognised types that need nothing here; CABINET_FOLDER and CABINET_ACCESS still
                // have cases in dispatchMessage.
                case "CABINET_FOLDER":
                case "CABINET_ACCESS":
                case "NOTIFICATION_KEY_UPDATE":
                default:
                    break;
				}
			}
		}
		catch (Exception e) {
		}

		// Runs after the switch and after a caught exception, so the received row is removed
		// whether or not the message was saved.
		database.deleteReceivedMessage(messageID);
	}

	/** Sends the messages held (PendingXml) while the private chat awaited acceptance, now that it is accepted. */
	public void sendHeldMessages(long threadRowId, String threadId) {
		// Selects the thread's rows that still hold PendingXml, ordered by _id so they go out in
		// the order they were stored; columns 0, 1 and 2 follow the SELECT list.
		Cursor c = database.getDatabase().rawQuery("SELECT _id, MessageUID, PendingXml FROM LK_ChatMessage WHERE PThreadID=? AND PendingXml<>'' ORDER BY _id",
				new String[] {String.valueOf(threadRowId)});
		while (c.moveToNext()) {
			// Each held XML is sent as type 26 with its message UID and the thread id, and
			// PendingXml is cleared row by row, so if a send throws, the rows already sent are not
			// sent again and the rest stay held.
			config.sendCommand(c.getString(2), 26, c.getString(1), true, threadId);
			database.getDatabase().execSQL("UPDATE LK_ChatMessage SET PendingXml='' WHERE _id=?", new Object[] {c.getLong(0)});
		}
		c.close();
	}

	/**
	 * Builds one line per unread kast as CHANNEL:- Title, for example SPORTS:- Match moved, each
	 * ending in a newline; no unread kasts gives an empty string.
	 */
	public String buildUnreadSummary()
	{
		String main = "";
		Cursor cur = database.getUnreadKasts();
		// The count test keeps the do-while from reading an empty cursor.
		if (cur.getCount() > 0)
		{
			cur.moveToFirst();
			do
			{
				main += cur.getString(cur.getColumnIndexOrThrow("ChannelName")).toUpperCase() + ":- " + cur.getString(cur.getColumnIndexOrThrow("Title")) + "\n";

				cur.moveToNext();
			} while (cur.isAfterLast() == false);
		}
		cur.close();
		return main;
	}

	/**
	 * Walks the XML with the shared parser and lets parseElement copy each start tag's text into
	 * one flat Bundle, so nesting is lost and a repeated tag keeps its last value. Elements inside
	 * an unlisted tag are still read, since the loop visits every start tag. Parsing stops at the
	 * end of lkkast or of the document. Any exception, such as a number that does not parse or a
	 * listed tag that has child elements, sets isError true; both outcomes carry the raw text as
	 * forXml.
	 */
	public synchronized Bundle parseXml(String xml)
	{
		Bundle b = new Bundle();
		int eventType = -1;
		// Set first so rawXml matches this call's text whatever the outcome.
		rawXml = xml;
		String nowTag = "";
		try {
			// setInput restarts the shared parser on the new text, dropping any earlier position.
			parser.setInput(new StringReader(xml));
			while (true) {
				eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					b = parseElement(b);
				}
				else if (eventType == XmlPullParser.END_TAG) {
					nowTag = parser.getName();
					if (nowTag.equals("lkkast") || nowTag == null) {
						break;
					}
				}
				else if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}
			b.putBoolean("isError", false);
			b.putString("forXml", rawXml);
		}
		catch (Exception e) {
			// The bundle keeps whatever was read before the failure; processMessage sees isError
			// and discards it.
			b.putBoolean("isError", true);
			b.putString("forXml", rawXml);
		}

		return b;
	}

	/**
	 * Reads the current start tag's text and stores it under a Bundle key, usually the tag name.
	 * nextText leaves the parser on that element's end tag, so parseXml's next call moves past it.
	 * Tags not listed are ignored, and their child elements are handled on later start tags.
	 */
	protected synchronized Bundle parseElement(Bundle b) throws XmlPullParserException, IOException {
		String text;
		switch (parser.getName()) {
			case "ftan":
				b.putString("ftan", parser.nextText());
				break;
			case "stan":
				b.putString("stan", parser.nextText());
				break;
			case "icft":
				text = parser.nextText();
				// An empty element becomes 0, while non-numeric text throws NumberFormatException,
				// which parseXml turns into isError; many numeric tags below repeat this guard.
				if (text.equals(""))
				{
					b.putInt("icft", 0);
				}
				else
				{
					b.putInt("icft", Integer.parseInt(text));
				}
				break;
			case "ihsd":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("ihsd", 0);
				}
				else
				{
					b.putInt("ihsd", Integer.parseInt(text));
				}
				break;
			case "aau":
				b.putString("aau", parser.nextText());
				break;
			case "asu":
				b.putString("asu", parser.nextText());
				break;
			case "lct":
				b.putString("lct", parser.nextText());
				break;
			case "fhim":
				b.putString("fhim", parser.nextText());
				break;
			case "srtbot":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("srtbot", 0);
				}
				else
				{
					b.putInt("srtbot", Integer.parseInt(text));
				}
				break;
			case "edst":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("edst", 0);
				}
				else
				{
					b.putInt("edst", Integer.parseInt(text));
				}
				break;
			case "edsd":
				b.putString("edsd", parser.nextText());
				break;
			case "oacc":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("oacc", 0);
				}
				else
				{
					b.putInt("oacc", Integer.parseInt(text));
				}
				break;
			case "defaultstate":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("defaultstate", 0);
				}
				else
				{
					b.putInt("defaultstate", Integer.parseInt(text));
				}
				break;
			case "ishidemedia":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("ishidemedia", 0);
				}
				else
				{
					b.putInt("ishidemedia", Integer.parseInt(text));
				}
				break;
			case "isopenfk":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("isopenfk", 0);
				}
				else
				{
					b.putInt("isopenfk", Integer.parseInt(text));
				}
				break;
			case "sortby":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("sortby", 0);
				}
				else
				{
					b.putInt("sortby", Integer.parseInt(text));
				}
				break;
			case "commentscount":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("commentscount", 0);
				}
				else
				{
					b.putInt("commentscount", Integer.parseInt(text));
				}
				break;
			case "surveyctag":
				b.putString("surveyctag", parser.nextText());
				break;
			case "isfulltextsearch":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("isfulltextsearch", 0);
				}
				else
				{
					b.putInt("isfulltextsearch", Integer.parseInt(text));
				}
				break;
			case "isinvited":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("isinvited", 0);
				}
				else
				{
					b.putInt("isinvited", Integer.parseInt(text));
				}
				break;
			case "supportedlangs":
				b.putString("supportedlangs", parser.nextText());
				break;
			case "supportedccodes":
				b.putString("supportedccodes", parser.nextText());
				break;
			case "botname":
				b.putString("botname", parser.nextText());
				break;
			case "botaname":
				b.putString("botaname", parser.nextText());
				break;
			case "botcid":
				b.putString("botcid", parser.nextText());
				break;
			case "botrgn":
				b.putString("botrgn", parser.nextText());
				break;
			case "botvenabled":
				b.putString("botvenabled", parser.nextText());
				break;
			case "cmlat":
				b.putString("cmlat", parser.nextText());
				break;
			case "cmlog":
				b.putString("cmlog", parser.nextText());
				break;
			case "ackuserjson":
				b.putString("ackuserjson", parser.nextText());
				break;
			case "keyid":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putLong("keyid", 0);
				}
				else
				{
					b.putLong("keyid", Long.parseLong(text));
				}
				break;
			case "method":
				b.putString("method", parser.nextText());
				break;

			case "enckey":
				b.putString("enckey", parser.nextText());
				break;
			case "enc":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("enc", 0);
				}
				else
				{
					b.putInt("enc", Integer.parseInt(text));
				}
				break;
			case "isenc":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("isenc", 0);
				}
				else
				{
					b.putInt("isenc", Integer.parseInt(text));
				}
				break;
			case "msg":
				b.putString("msg", parser.nextText());
				break;
			case "gcc":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("gcc", 0);
				}
				else
				{
					b.putInt("gcc", Integer.parseInt(text));
				}
				break;
			case "chdt":
				b.putString("chdt", parser.nextText());
				break;
			case "cdt":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("cdt", 0);
				}
				else
				{
					b.putInt("cdt", Integer.parseInt(text));
				}
				break;
			case "cdb":
				b.putString("cdb", parser.nextText());
				break;
			case "ipk":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("ipk", 0);
				}
				else
				{
					b.putInt("ipk", Integer.parseInt(text));
				}
				break;
			case "isk":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("isk", 0);
				}
				else
				{
					b.putInt("isk", Integer.parseInt(text));
				}
				break;
			case "ice":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("ice", 0);
				}
				else
				{
					b.putInt("ice", Integer.parseInt(text));
				}
				break;
			case "civt":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("civt", 0);
				}
				else
				{
					b.putInt("civt", Integer.parseInt(text));
				}
				break;
			case "peoplerated":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("peoplerated", 0);
				}
				else
				{
					b.putInt("peoplerated", Integer.parseInt(text));
				}
				break;
			case "rating":
				b.putString("rating", parser.nextText());
				break;
			case "average":
				b.putString("average", parser.nextText());
				break;
			case "like":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("like", 0);
				}
				else
				{
					b.putInt("like", Integer.parseInt(text));
				}
				break;
			case "dislike":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("dislike", 0);
				}
				else
				{
					b.putInt("dislike", Integer.parseInt(text));
				}
				break;
			// The short tag st is stored as socialtype.
			case "st":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("socialtype", 0);
				}
				else
				{
					b.putInt("socialtype", Integer.parseInt(text));
				}
				break;
			case "aclzip":
				b.putString("aclzip", parser.nextText());
				break;
			case "filterfields":
				b.putString("filterfields", parser.nextText());
				break;
			case "disw":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("disw", 0);
				}
				else
				{
					b.putInt("disw", Integer.parseInt(text));
				}
				break;
			case "scc":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("scc", 0);
				}
				else
				{
					b.putInt("scc", Integer.parseInt(text));
				}
				break;
			case "htmlviewzip":
				b.putString("htmlviewzip", parser.nextText());
				break;
			case "htmlzip":
				b.putString("htmlzip", parser.nextText());
				break;
			case "trm":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("trm", 0);
				}
				else
				{
					b.putInt("trm", Integer.parseInt(text));
				}
				break;
			case "durl":
				b.putString("durl", parser.nextText());
				break;
			case "uid":
				text = parser.nextText();
				// An empty uid becomes the string "0", not an empty string.
				if (text.equals(""))
				{
					b.putString("uid", "0");
				}
				else
				{
					b.putString("uid", text);
				}
				break;
			case "action":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("action", 0);
				}
				else
				{
					b.putInt("action", Integer.parseInt(text));
				}
				break;
			case "purl":
				b.putString("purl", parser.nextText());
				break;
			case "pctype":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("pctype", 0);
				}
				else
				{
					b.putInt("pctype", Integer.parseInt(text));
				}
				break;
			// cid is stored as channelserverid, which CABINET_ACCESS reads; the channelid tag
			// below fills serverchannelid instead.
			case "cid":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putLong("channelserverid", 0);
				}
				else
				{
					b.putLong("channelserverid", Long.parseLong(text));
				}
				break;
			case "acl":
				b.putString("acl", parser.nextText());
				break;
			case "txmessage":
				b.putString("txmessage", parser.nextText());
				break;
			case "ptype":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("ptype", 0);
				}
				else
				{
					b.putInt("ptype", Integer.parseInt(text));
				}
				break;
			case "pt":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("pt", 0);
				}
				else
				{
					b.putInt("pt", Integer.parseInt(text));
				}
				break;
			case "pd":
				b.putString("pd", parser.nextText());
				break;
			case "pa":
				b.putString("pa", parser.nextText());
				break;
			case "pc":
				b.putString("pc", parser.nextText());
				break;
			case "gtxnid":
				b.putString("gtxnid", parser.nextText());
				break;
			case "txnid":
				b.putString("txnid", parser.nextText());
				break;
			case "payurl":
				b.putString("payurl", parser.nextText());
				break;
			// surl and furl are stored as paysurl and payfurl.
			case "surl":
				b.putString("paysurl", parser.nextText());
				break;
			case "furl":
				b.putString("payfurl", parser.nextText());
				break;
			// sum is stored as kastsummary.
			case "sum":
				b.putString("kastsummary", parser.nextText());
				break;
			case "kc":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("kc", 0);
				}
				else
				{
					b.putInt("kc", Integer.parseInt(text));
				}
				break;
			case "updtdon":
				b.putString("updtdon", parser.nextText());
				break;
			case "enforceprofile":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("enforceprofile", 0);
				}
				else
				{
					b.putInt("enforceprofile", Integer.parseInt(text));
				}
				break;
			case "trackinfo":
				b.putString("trackinfo", parser.nextText());
				break;
			case "link_type":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("linktype", 0);
				}
				else
				{
					b.putInt("linktype", Integer.parseInt(text));
				}
				break;
			case "link_id":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putLong("linkid", 0);
				}
				else
				{
					b.putLong("linkid", Long.parseLong(text));
				}
				break;
			case "devicekey":
				b.putString("devicekey", parser.nextText());
				break;
			case "xusername":
				b.putString("xusername", parser.nextText());
				break;
			case "xpassword":
				b.putString("xpassword", parser.nextText());
				break;
			case "xserver":
				b.putString("xserver", parser.nextText());
				break;
			case "xserverdomain":
				b.putString("xserverdomain", parser.nextText());
				break;
			case "xserverport":
				b.putString("xserverport", parser.nextText());
				break;
			case "xsslrequired":
				b.putString("xsslrequired", parser.nextText());
				break;
			case "devicearn":
				b.putString("devicearn", parser.nextText());
				break;
			case "channelhandle":
				b.putString("channelhandle", parser.nextText());
				break;
			case "channelname":
				b.putString("channelname", parser.nextText());
				break;
			case "channeldescription":
				b.putString("channeldescription", parser.nextText());
				break;
			case "channellogo":
				b.putString("channellogo", parser.nextText());
				break;
			case "webuserid":
				b.putString("webuserid", parser.nextText());
				break;
			case "webpwd":
				b.putString("webpwd", parser.nextText());
				break;
			case "urlsearch":
				b.putString("urlsearch", parser.nextText());
				break;
			case "urladdmobilenumber":
				b.putString("urladdmobilenumber", parser.nextText());
				break;
			case "urlmobileverification":
				b.putString("urlmobileverification", parser.nextText());
				break;
			case "urllocationupdate":
				b.putString("urllocationupdate", parser.nextText());
				break;
			case "urlspecialchannel":
				b.putString("urlspecialchannel", parser.nextText());
				break;
			case "urlchannelcategorydetails":
				b.putString("urlchannelcategorydetails", parser.nextText());
				break;
			case "urlverifymobile":
				b.putString("urlverifymobile", parser.nextText());
				break;
			case "urlkastmessage":
				b.putString("urlkastmessage", parser.nextText());
				break;
			case "urlkastpoll":
				b.putString("urlkastpoll", parser.nextText());
				break;
			case "urlappupgrade":
				b.putString("urlappupgrade", parser.nextText());
				break;
			case "urlchatmedia":
				b.putString("urlchatmedia", parser.nextText());
				break;
			case "urlprofilephoto":
				b.putString("urlprofilephoto", parser.nextText());
				break;
			case "deliveryack":
				b.putString("deliveryack", parser.nextText());
				break;
			case "readack":
				b.putString("readack", parser.nextText());
				break;
			case "callbackack":
				b.putString("callbackack", parser.nextText());
				break;
			case "notifack":
				b.putString("notifack", parser.nextText());
				break;
			case "locationack":
				b.putString("locationack", parser.nextText());
				break;
			case "systemack":
				b.putString("systemack", parser.nextText());
				break;
			case "ismobilenumberneedtobeverified":
				// Unlike the guarded tags, an empty element here throws NumberFormatException and
				// fails the whole parse; the same holds for every numeric tag without the empty
				// check.
				b.putInt("ismobilenumberneedtobeverified", Integer.valueOf(parser.nextText()));
				break;
			case "isemailneedtobeverified":
				b.putInt("isemailneedtobeverified", Integer.valueOf(parser.nextText()));
				break;
			case "islocationneedtobeverified":
				b.putInt("islocationneedtobeverified", Integer.valueOf(parser.nextText()));
				break;
			case "approles":
				b.putString("approles", parser.nextText());
				break;
			case "urladdemail":
				b.putString("urladdemail", parser.nextText());
				break;
			case "urlemailverification":
				b.putString("urlemailverification", parser.nextText());
				break;
			case "urlapproleupdate":
				b.putString("urlapproleupdate", parser.nextText());
				break;
			case "urlchannelsubscribers":
				b.putString("urlchannelsubscribers", parser.nextText());
				break;
			case "appsettings":
				b.putString("appsettings", parser.nextText());
				break;
			case "profilecustomfields":
				b.putString("profilecustomfields", parser.nextText());
				break;
			case "showloc":
				b.putInt("showlocation", Integer.valueOf(parser.nextText()));
				break;
			case "track_id":
				b.putString("trackid", parser.nextText());
				break;
			case "locationdata":
				b.putString("locationdata", parser.nextText());
				break;
			case "isemailreq":
				b.putInt("isemailreq", Integer.valueOf(parser.nextText()));
				break;
			case "geoselectiontype":
				b.putInt("geoselectiontype", Integer.valueOf(parser.nextText()));
				break;
			case "android_download":
				// android_download, exp_date, android_min, android_current and update_type are
				// stored as appupgradeurl, verexpdate, minversion, currentversion and
				// appupdatetype; verexpdate and minversion are also written by their own tags, so
				// whichever tag comes later wins.
				b.putString("appupgradeurl", parser.nextText());
				break;
			case "receive":
				b.putInt("receive", Integer.parseInt(parser.nextText()));
				break;
			case "send":
				b.putInt("send", Integer.parseInt(parser.nextText()));
				break;
			case "webservice":
				b.putInt("webservice", Integer.parseInt(parser.nextText()));
				break;
			case "exp_date":
				b.putString("verexpdate", parser.nextText());
				break;
			case "android_min":
				b.putInt("minversion", Integer.parseInt(parser.nextText()));
				break;
			case "android_current":
				b.putInt("currentversion", Integer.parseInt(parser.nextText()));
				break;
			case "update_type":
				b.putInt("appupdatetype", Integer.parseInt(parser.nextText()));
				break;
			case "info":
				b.putString("info", parser.nextText());
				break;
			case "cat_sortorder":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("categoryweight", 0);
				}
				else
				{
					b.putInt("categoryweight", Integer.parseInt(text));
				}
				break;
			case "auto_link":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("autolink", 0);
				}
				else
				{
					b.putInt("autolink", Integer.parseInt(text));
				}
				break;
			case "link_channel":
				b.putString("linkchannelid", parser.nextText());
				break;

			case "msgtype":
				text = parser.nextText();
				b.putString("msgtype", text);
				break;
			case "channelid":
				// channelid and kastid are stored as serverchannelid and serverkastid, the keys
				// the handlers read.
				b.putLong("serverchannelid", Long.parseLong(parser.nextText()));
				break;
			case "kastid":
				b.putLong("serverkastid", Long.parseLong(parser.nextText()));
				break;
			case "title":
				b.putString("title", parser.nextText());
				break;
			case "description":
				b.putString("description", parser.nextText());
				break;
			case "urlcontent":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("urlcontent", 0);
				}
				else
				{
					b.putInt("urlcontent", Integer.parseInt(text));
				}
				break;
			case "urltype":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("urltype", 0);
				}
				else
				{
					b.putInt("urltype", Integer.parseInt(text));
				}
				break;
			case "url":
				b.putString("url", parser.nextText());
				break;
			case "createdon":
				b.putString("createdon", parser.nextText());
				break;
			case "question":
				b.putString("question", parser.nextText());
				break;
			case "source":
				b.putString("source", parser.nextText());
				break;
			case "sourceurl":
				b.putString("sourceurl", parser.nextText());
				break;
			case "optionnos":
				b.putInt("optionnos", Integer.parseInt(parser.nextText()));
				break;
			case "isprechmsg":
				b.putInt("isprechmsg", Integer.parseInt(parser.nextText()));
				break;
			case "option1":
				b.putString("option1", parser.nextText());
				break;
			case "option2":
				b.putString("option2", parser.nextText());
				break;
			case "option3":
				b.putString("option3", parser.nextText());
				break;
			case "option4":
				b.putString("option4", parser.nextText());
				break;
			case "option5":
				b.putString("option5", parser.nextText());
				break;
			case "optionid1":
				b.putLong("optionserverid1", Long.parseLong(parser.nextText()));
				break;
			case "optionid2":
				b.putLong("optionserverid2", Long.parseLong(parser.nextText()));
				break;
			case "optionid3":
				b.putLong("optionserverid3", Long.parseLong(parser.nextText()));
				break;
			case "optionid4":
				b.putLong("optionserverid4", Long.parseLong(parser.nextText()));
				break;
			case "optionid5":
				b.putLong("optionserverid5", Long.parseLong(parser.nextText()));
				break;
			case "optioncount1":
				b.putLong("optioncount1", Long.parseLong(parser.nextText()));
				break;
			case "optioncount2":
				b.putLong("optioncount2", Long.parseLong(parser.nextText()));
				break;
			case "optioncount3":
				b.putLong("optioncount3", Long.parseLong(parser.nextText()));
				break;
			case "optioncount4":
				b.putLong("optioncount4", Long.parseLong(parser.nextText()));
				break;
			case "optioncount5":
				b.putLong("optioncount5", Long.parseLong(parser.nextText()));
				break;
			case "endson":
				b.putString("endson", parser.nextText());
				break;
			case "ason":
				b.putString("ason", parser.nextText());
				break;
			case "fieldname":
				b.putString("fieldname", parser.nextText());
				break;
			case "fieldvalue":
				b.putString("fieldvalue", parser.nextText());
				break;
			case "iconurl":
				b.putString("iconurl", parser.nextText());
				break;
			case "subcount":
				b.putLong("subcount", Long.parseLong(parser.nextText()));
				break;
			case "mode":
				b.putInt("mode", Integer.parseInt(parser.nextText()));
				break;
			case "authtype":
				b.putInt("authtype", Integer.parseInt(parser.nextText()));
				break;
			case "showcount":
				b.putInt("showcount", Integer.parseInt(parser.nextText()));
				break;
			case "isanonymous":
				b.putInt("isanonymous", Integer.parseInt(parser.nextText()));
				break;
			case "resulttype":
				b.putInt("resulttype", Integer.parseInt(parser.nextText()));
				break;
			case "lat":
				b.putString("lat", parser.nextText());
				break;
			case "long":
				b.putString("long", parser.nextText());
				break;
			case "callbacknumber":
				b.putString("callbacknumber", parser.nextText());
				break;
			case "pollnode":
				b.putString("pollnode", parser.nextText());
				break;
			case "pollnodehost":
				b.putString("pollnodehost", parser.nextText());
				break;
			case "isparticipated":
				b.putInt("isparticipated", Integer.parseInt(parser.nextText()));
				break;
			case "category":
				b.putString("category", parser.nextText());
				break;
			case "ispassword":
				b.putInt("ispassword", Integer.parseInt(parser.nextText()));
				break;
			case "date":
				b.putString("date", parser.nextText());
				break;
			case "verexpdate":
				b.putString("verexpdate", parser.nextText());
				break;
			case "minversion":
				b.putInt("minversion", Integer.parseInt(parser.nextText()));
				break;
			case "mediasize":
				text = parser.nextText();
				// isEmpty gives the same 0 default as the equals("") checks.
				if (text.isEmpty())
					b.putInt("mediasize", 0);
				else
					b.putInt("mediasize", Integer.parseInt(text));
				break;
			case "kastedby":
				b.putString("kastedby", parser.nextText());
				break;
			case "subkasttype":
				b.putInt("subkasttype", Integer.parseInt(parser.nextText()));
				break;
			case "status":
				b.putInt("status", Integer.parseInt(parser.nextText()));
				break;
			case "actionby":
				b.putString("actionby", parser.nextText());
				break;
			case "reason":
				b.putString("reason", parser.nextText());
				break;
			case "sent":
				b.putLong("sent", Long.parseLong(parser.nextText()));
				break;
			case "deliverd":
				b.putLong("deliverd", Long.parseLong(parser.nextText()));
				break;
			case "read":
				b.putLong("read", Long.parseLong(parser.nextText()));
				break;
			case "callback":
				b.putLong("callback", Long.parseLong(parser.nextText()));
				break;
			case "urlack":
				b.putLong("urlack", Long.parseLong(parser.nextText()));
				break;
			case "location":
				b.putLong("location", Long.parseLong(parser.nextText()));
				break;
			case "mediaplayed":
				b.putLong("mediaplayed", Long.parseLong(parser.nextText()));
				break;
			case "scheduledtime":
				b.putString("scheduledtime", parser.nextText());
				break;
			case "requestid":
				b.putLong("requestid", Long.parseLong(parser.nextText()));
				break;
			case "haskast":
				b.putInt("haskast", Integer.parseInt(parser.nextText()));
				break;
			case "isshareable":
				b.putInt("isshareable", Integer.parseInt(parser.nextText()));
				break;
			case "ocn":
				b.putString("ocn", parser.nextText());
				break;
			case "ch":
				b.putString("ch", parser.nextText());
				break;
			case "cnm":
				b.putString("cnm", parser.nextText());
				break;
			case "ipass":
				b.putInt("ipass", Integer.parseInt(parser.nextText()));
				break;
			case "mvr":
				b.putInt("mvr", Integer.parseInt(parser.nextText()));
				break;
			case "sar":
				b.putInt("sar", Integer.parseInt(parser.nextText()));
				break;
			case "issub":
				b.putInt("issub", Integer.parseInt(parser.nextText()));
				break;
			case "authtyp":
				b.putInt("authtyp", Integer.parseInt(parser.nextText()));
				break;
			case "pwd":
				b.putString("pwd", parser.nextText());
				break;
			case "caticon":
				b.putString("caticon", parser.nextText());
				break;
			case "islocr":
				b.putInt("islocr", Integer.parseInt(parser.nextText()));
				break;

			case "intro":
				b.putInt("intro", Integer.parseInt(parser.nextText()));
				break;
			case "intro_details":
				// URL-decoded as UTF-8, so %20 and + both become spaces; a malformed escape throws
				// and sets isError.
				b.putString("intro_details", URLDecoder.decode(parser.nextText(), "UTF-8"));
				break;
			case "loadmorekast":
				b.putInt("loadmorekast", Integer.parseInt(parser.nextText()));
				break;
			case "mandtype":
				b.putInt("mandtype", Integer.parseInt(parser.nextText()));
				break;
			case "rate":
				b.putInt("rate", Integer.parseInt(parser.nextText()));
				break;
			case "geopref":
				b.putInt("geopref", Integer.parseInt(parser.nextText()));
				break;
			case "catid":
				b.putInt("catid", Integer.parseInt(parser.nextText()));
				break;
			case "icontext":
				b.putString("icontext", parser.nextText());
				break;
			case "iconcolor":
				b.putString("iconcolor", parser.nextText());
				break;
			case "isurlicon":
				b.putInt("isurlicon", Integer.parseInt(parser.nextText()));
				break;
			case "uniquemsgid":
				b.putInt("uniquemsgid", Integer.parseInt(parser.nextText()));
				break;
			case "kastchattype":
				b.putInt("kastchattype", Integer.parseInt(parser.nextText()));
				break;
			case "ctid":
				b.putString("ctid", parser.nextText());
				break;
			case "ctt":
				b.putInt("ctt", Integer.parseInt(parser.nextText()));
				break;
			case "cmct":
				b.putInt("cmct", Integer.parseInt(parser.nextText()));
				break;
			case "cmc":
				// Chat message text is URL-decoded, for example Hi%20there%21 becomes Hi there!.
				b.putString("cmc", URLDecoder.decode(parser.nextText(), "UTF-8"));
				break;
			case "cmrf":
				b.putString("cmrf", URLDecoder.decode(parser.nextText(), "UTF-8"));
				break;
			case "cmrt":
				b.putString("cmrt", URLDecoder.decode(parser.nextText(), "UTF-8"));
				break;
			case "cmrtt":
				b.putString("cmrtt", URLDecoder.decode(parser.nextText(), "UTF-8"));
				break;
			case "cmrid":
				b.putString("cmrid", parser.nextText());
				break;
			case "cmfn":
				b.putString("cmfn", parser.nextText());
				break;
			case "cmfp":
				b.putString("cmfp", parser.nextText());
				break;
			case "cmfu":
				b.putString("cmfu", parser.nextText());
				break;
			case "cmdt":
				b.putString("cmdt", parser.nextText());
				break;
			case "cutp":
				b.putInt("cutp", Integer.parseInt(parser.nextText()));
				break;
			case "cmuid":
				b.putString("cmuid", parser.nextText());
				break;
			case "cmst":
				b.putInt("cmst", Integer.parseInt(parser.nextText()));
				break;
			case "cms":
				b.putInt("cms", Integer.parseInt(parser.nextText()));
				break;
			case "cmtdid":
				b.putString("cmtdid", parser.nextText());
				break;
			case "cmdid":
				b.putString("cmdid", parser.nextText());
				break;
			case "cmgc":
				b.putInt("cmgc", Integer.parseInt(parser.nextText()));
				break;
			case "cmbc":
				b.putInt("cmbc", Integer.parseInt(parser.nextText()));
				break;
			case "cmurl":
				b.putString("cmurl", parser.nextText());
				break;
			case "channeltype":
				b.putInt("channeltype", Integer.parseInt(parser.nextText()));
				break;
			case "srvcode":
				b.putString("srvcode", parser.nextText());
				break;
			case "cmrto":
				b.putString("cmrto", parser.nextText());
				break;
			case "cmrtp":
				b.putInt("cmrtp", Integer.parseInt(parser.nextText()));
				break;
			case "sortorder":
				b.putInt("sortorder", Integer.parseInt(parser.nextText()));
				break;
			case "deviceid":
				b.putString("deviceid", parser.nextText());
				break;
			case "kastto":
				b.putLong("kastto", Long.parseLong(parser.nextText()));
				break;
			case "notify":
				b.putInt("notify", Integer.parseInt(parser.nextText()));
				break;
			case "expdate":
				b.putString("expdate", parser.nextText());
				break;
			case "candelete":
				b.putInt("candelete", Integer.parseInt(parser.nextText()));
				break;
			case "clsid":
				b.putLong("clsid", Long.parseLong(parser.nextText()));
				break;
			case "stateid":
				b.putLong("stateid", Long.parseLong(parser.nextText()));
				break;
			case "statename":
				b.putString("statename", parser.nextText());
				break;
			case "classification":
				b.putString("classification", parser.nextText());
				break;
			case "clsstate":
				b.putLong("clsstate", Long.parseLong(parser.nextText()));
				break;
			case "state":
				b.putString("state", parser.nextText());
				break;
			case "createnew":
				b.putInt("createnew", Integer.parseInt(parser.nextText()));
				break;
			case "id":
				b.putLong("id", Long.parseLong(parser.nextText()));
				break;
			case "type":
				b.putInt("type", Integer.parseInt(parser.nextText()));
				break;
			case "kastdeltype":
				b.putInt("kastdeltype", Integer.parseInt(parser.nextText()));
				break;
			case "filters":
				b.putString("filters", parser.nextText());
				break;
			case "filterid":
				b.putLong("filterid", Long.parseLong(parser.nextText()));
				break;
			case "filtername":
				b.putString("filtername", parser.nextText());
				break;
			case "selectionstatus":
				b.putInt("selectionstatus", Integer.parseInt(parser.nextText()));
				break;
			case "hasgroups":
				b.putInt("hasgroups", Integer.parseInt(parser.nextText()));
				break;
			case "groupalias":
				b.putString("groupalias", parser.nextText());
				break;
			case "regstatus":
				b.putInt("regstatus", Integer.parseInt(parser.nextText()));
				break;
			case "statusmsg":
				b.putString("statusmsg", parser.nextText());
				break;
			case "actedby":
				b.putString("actedby", parser.nextText());
				break;
			case "parentid":
				b.putLong("parentid", Long.parseLong(parser.nextText()));
				break;
			case "foldername":
				b.putString("foldername", parser.nextText());
				break;
			case "folders":
				b.putString("folders", parser.nextText());
				break;
			case "folderid":
				b.putLong("folderid", Long.parseLong(parser.nextText()));
				break;
			case "folderurl":
				b.putString("folderurl", parser.nextText());
				break;
			case "kasts":
				b.putString("kasts", parser.nextText());
				break;
			case "updatedon":
				b.putString("updatedon", parser.nextText());
				break;
			case "subfolders":
				b.putString("subfolders", parser.nextText());
				break;
			case "subkasts":
				b.putString("subkasts", parser.nextText());
				break;
			case "formid":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putLong("formid", 0);
				}
				else
				{
					b.putLong("formid", Long.parseLong(text));
				}
				break;
			case "totalfolders":
				b.putInt("totalfolders", Integer.parseInt(parser.nextText()));
				break;
			case "totalkasts":
				b.putInt("totalkasts", Integer.parseInt(parser.nextText()));
				break;
			case "haschild":
				b.putInt("haschild", Integer.parseInt(parser.nextText()));
				break;
			case "lastfolderid":
				b.putLong("lastfolderid", Long.parseLong(parser.nextText()));
				break;
			case "lastkastid":
				b.putLong("lastkastid", Long.parseLong(parser.nextText()));
				break;
			case "pending":
				b.putInt("pending", Integer.parseInt(parser.nextText()));
				break;
			case "formname":
				b.putString("formname", parser.nextText());
				break;
			case "formhtml":
				b.putString("formhtml", parser.nextText());
				break;
			case "viewhtml":
				b.putString("viewhtml", parser.nextText());
				break;
			case "formfieldsxml":
				b.putString("formfieldsxml", parser.nextText());
				break;
			case "formthumbnail":
				b.putString("formthumbnail", parser.nextText());
				break;
			case "editor":
				b.putString("editor", parser.nextText());
				break;
			case "editortype":
				b.putInt("editortype", Integer.parseInt(parser.nextText()));
				break;
			case "formmode":
				b.putInt("formmode", Integer.parseInt(parser.nextText()));
				break;
			case "summaryfields":
				b.putString("summaryfields", parser.nextText());
				break;
			case "sortablefields":
				b.putString("sortablefields", parser.nextText());
				break;
			case "sortablealias":
				b.putString("sortablealias", parser.nextText());
				break;
			case "version":
				b.putString("version", parser.nextText());
				break;
			case "chatmobilenumber":
				b.putString("chatmobilenumber", parser.nextText());
				break;
			case "formids":
				b.putString("formids", parser.nextText());
				break;
			case "isavailable":
				b.putInt("isavailable", Integer.parseInt(parser.nextText()));
				break;
			case "dirtype":
				b.putInt("dirtype", Integer.parseInt(parser.nextText()));
				break;
			case "statustxt":
				b.putString("statustxt", parser.nextText());
				break;
			case "initiatesync":
				b.putInt("initiatesync", Integer.parseInt(parser.nextText()));
				break;
			case "zipurl":
				b.putString("zipurl", parser.nextText());
				break;
			// channelids is stored as serverchannelids.
			case "channelids":
				b.putString("serverchannelids", parser.nextText());
				break;
			case "channelsortorder":
				b.putString("channelsortorder", parser.nextText());
				break;
			case "defaultsortable":
				b.putString("defaultsortable", parser.nextText());
				break;
			case "updatetype":
				b.putInt("updatetype", Integer.parseInt(parser.nextText()));
				break;
			case "hasexpiry":
				b.putInt("hasexpiry", Integer.parseInt(parser.nextText()));
				break;
			case "expirydate":
				b.putString("expirydate", parser.nextText());
				break;
			case "surveyid":
				b.putLong("surveyid", Long.parseLong(parser.nextText()));
				break;
			case "settings":
				b.putString("settings", parser.nextText());
				break;
			case "approle_form_mapping":
				b.putString("approle_form_mapping", parser.nextText());
				break;
			case "approlecat":
				b.putString("approlecat", parser.nextText());
				break;
			case "xmldata":
				b.putString("xmldata", parser.nextText());
				break;
			case "roleid":
				b.putLong("roleid", Long.parseLong(parser.nextText()));
				break;
			case "fields":
				b.putString("fields", parser.nextText());
				break;

			case "editor_email":
				b.putString("editor_email", parser.nextText());
				break;

			case "editor_countrycode":
				b.putString("editor_countrycode", parser.nextText());
				break;

			case "editor_mobilenumber":
				b.putString("editor_mobilenumber", parser.nextText());
				break;

			case "showsubscriberlisttype":
				b.putInt("showsubscriberlisttype", Integer.parseInt(parser.nextText()));
				break;

			case "reqsubscriberlocation":
				b.putInt("reqsubscriberlocation", Integer.parseInt(parser.nextText()));
				break;

			case "introformid":
				b.putLong("introformid", Long.parseLong(parser.nextText()));
				break;

			case "devicestatus":
				text = parser.nextText();
				if (text.equals(""))
				{
					b.putInt("devicestatus", 0);
				}
				else
				{
					b.putInt("devicestatus", Integer.parseInt(text));
				}
				break;

			default:
				break;
		}
		return b;
	}

	/**
	 * Parses msgText through XmppClient.getInstance(AppCore.AppState) and, when isenc is 1,
	 * decrypts the msg field with MessageDecryptor for this messageId and parses the plaintext
	 * instead. A bundle that is not encrypted is returned as parsed, even one carrying isError.
	 * null means the decryption returned null or threw.
	 */
	public Bundle decryptBundle(String msgText, long messageId) {
		Bundle plainBundle = XmppClient.getInstance(AppCore.AppState).parseXml(msgText);
		if (plainBundle.containsKey("isenc") && plainBundle.getInt("isenc") == 1) {
			Bundle bu;
			try {
				String decryptText = (new MessageDecryptor()).decrypt(plainBundle.getString("msg"), messageId);
				if (decryptText != null) {
					bu = XmppClient.getInstance(AppCore.AppState).parseXml(decryptText);
					return bu;
				}
			}
			catch (Exception e) {

			}
		}
		else{
			return plainBundle;
		}
		return null;
	}

}
