package com.telbeto.edusports.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.ChannelCounter;

import app.channel.model.ChannelItem;
import app.channel.model.ChannelRecord;
import app.channel.model.ChannelState;
import app.channel.model.KastMessage;
import app.common.core.model.MessageInfo;
import app.model.ExtraProfileField;
import lib.common.app.model.AppRole;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's SQLite store: channels and their kasts, chat threads and messages, forms, payments,
 * the action queue, the cabinet, the XMPP outbox and the device settings. Every instance shares
 * one open database, so it can be built anywhere, on any thread.
 */
public class ChannelDatabase implements ChannelCounter {

	// Table specs: a name, then its columns; "$" marks a TEXT column (default ''), "=1" an INTEGER
	// column defaulting to 1, others are INTEGER columns defaulting to 0. Every table has _id.
	private static final String[] SCHEMA = {
		"LK_Channel ChannelServerID ChannelName$ ChannelHandle$ AccountHandle$ ChannelCategory$ ChannelCategoryServerID"
			+ " CategoryWeight ChannelLogo$ ChannelLogoUrl$ ChannelDesc$ ChannelType ChannelDirectoryType AuthorType"
			+ " SubscriberAuthorType ShowSubscriberType SubscApprovalStatus ApprovalStatus AdminCanOnlyChat IsSubscribed"
			+ " MandatorySubType UnReadCount ChatUnreadCount LastMsgReceivedOn$ LastMsgTitle$ LastMsgContType KastDate$"
			+ " ChatDate$ IsLastMsgRead iSLastChatRead HasNewUpdate IsParticipated IsPollClosed IsApprovalReceipt"
			+ " IsEnabledNotification=1 IsNotificationMute IsChatNotification=1 HasAutoDeleteKast AutoDeleteIncludeUnRead"
			+ " AutoDeleteDays isLocationReq IsAgreedToShareMobileNo IsMVR IsAgreedToShareLocation KastReceiveByUserSetting"
			+ " KastReceivingRadious AutoJoinOnGroupDiss FirstServerKastID HasPreviousKasts LoadPreviousKast=1 KastLayout"
			+ " SortOrder SortLocked ViewMode CabinetSyncTime DescriptionSearch TabFlag ftan$ stan$ edst edsd$"
			+ " SubscriberCount IntroFormID IsFilterOn CategorySearch ChannelStatus ChannelSortOrder GroupAlias$ HasGroups"
			+ " CoverImage$ CoverImageUrl$ Statistics$ Properties$",
		"LK_Kast KastServerID ChannelID KastsChannelServerID MsgType$ Title$ Description$ URL$ URLType URLPath MediaPath$"
			+ " PreviewPath$ MediaSize MediaDuration IsPreviewMedia IsMediaDownloading UploadState ReportState ApprovalStatus"
			+ " SourceURL$ KastedBy$ OrginKastChannel$ CreatedOn$ ReceivedOn$ KastUpdatedOn$ LocationLat$ LocationLong$"
			+ " CallBackNumber$ chatmobilenumber$ IsRead IsMarkedRead IsBookMarked BookmarkedBy$ HasNewUpdate KastCategeory"
			+ " IsDeleted IsKastShareable CanDelete KastContentType ShowKastUID KastChatType KastChatStatus KastChatUserStatus"
			+ " ChatUnreadCount LastChatThreadID PaymentType PaymentDesc$ PaymentAmount$ PaymentCurrency$ ServerFromId"
			+ " KastClassificationID KastClassificationStatusID LinkType LinkID LinkedChannelId$ LinkName$ FolderID"
			+ " SubmitStatus IsLocal IsPollClosed IsParticipated HasExpiry ExpiryDate$ SurveyID PollNode$ PollNodeHost$"
			+ " PollResult$ EndsOn$ OptionCount ResultType ShowCount IsAnonymous Statistics$ Social$ KastSummary$",
		"LK_PollOption KastID OptionNo OptionServerID OptionText$ OptionCount",
		"LK_ChatThread ThreadID$ KastID ChannelID ThreadType ThreadCreatorDID$ ThreadCreatorName$ ThreadCreatorNo$"
			+ " ThreadPhotoURL$ ChatThreadOneToOneStatus UnReadCount IsForAllTiers ThreadStatus LastSeen$",
		"LK_ChatMessage PThreadID MessageContentType MessageContent$ MessageTextType MessageReplyFrom$ MessageReplyText$"
			+ " MessageReplyId$ ReplyMediaDownloadStatus MsgFromName$ MsgFromNo$ MsgFromPhoto$ MsgFromDID$ CreatedDate$"
			+ " ReceivedDate$ MediaPath$ MediaURL$ MediaSize MediaDuration MediaDLStatus MediaUploadStatus MediaStreamingType"
			+ " IsPreviewMedia FromUserType IsRead MessageUID$ MessageDelveryStatus IsMyMsg SysMsgType ChatDeleteType"
			+ " ChatDeleteBy$ ShareLocationLatitude$ ShareLocationLongitude$ PendingXml$",
		"LK_ChatMember ThreadID$ DID$ Name$ Number$ Photo$ Status DeviceInfo$",
		"LK_Contact DID$ Name$ Number$ Photo$ Status",
		"LK_Form FormID ChannelServerID FormName$ FormThumbnail$ HtmlDataBody$ ViewHtmlDataBody$ XmlDataField$ Version"
			+ " FieldDownloadStatus BodyDownloadStatus ViewBodyDownloadStatus Editor$ EditorType FormMode SortableFields$"
			+ " SortableAlias$ DefaultSortable$ IsAvailable FormCode$",
		"LK_FormDraft KastID KastServerID ChannelServerID FormID FieldXml$ IsDraft",
		"LK_ShoppingBag KastServerID ChannelServerID FormServerID FormXMLData$ Amount$ AmountCurrency$",
		"LK_ShoppingBagItem ShoppingBagID ItemCode$ ItemDesc$ Quantity Amount$ AmountCurrency$",
		"LK_Payment KastServerID ChannelServerID FormServerID FormXMLData$ LKTransID$ GWTransID$ PaymentStatus"
			+ " FormSubmitStatus Amount$ AmountCurrency$ PaymentType ItemJson$ TxMessage$",
		"LK_Action ActionCode$ ActionTID ActionTType CreatedOn IsSent",
		"LK_Folder serverId ParentId ChannelServerID ItemName$ HasChild defaultState LastUpdatedOn$ FolderIconUrl$"
			+ " FolderIconUrlLocal$ IsRestricted HasFolderIcon Properties$",
		"LK_SyncRequest ChannelServerID RequestID SyncType SyncMode State",
		"LK_Outbox ToJID$ Content$ AckType UID$ ExtraInfo$ Status",
		"LK_Inbox Content$ ReceivedOn",
		"LK_Deferred RefID MsgType Content$ UID$",
		"LK_Settings Name$ Value$",
		"LK_ExtraField FieldID Label$ FieldValue$",
		"LK_SortField ChannelServerID SortFieldName$ SortFieldDisplayText$ isDefault",
		"LK_SummaryField FormID SummaryFieldName$",
		"LK_Classification ClassificationID StatusID ClassificationName$ StatusName$",
		"LK_Filter ChannelServerID FilterID FilterName$ SelectionStatus",
		"LK_KastInfo ChannelID KastServerID Name$ Status$ Time$",
		"LK_Media KastID ChannelID ChannelServerID KastServerID URLType URL$ MediaPath$ PreviewPath$ Title$ ChannelName$"
			+ " MediaSize MediaDuration DownloadStatus FormID",
		"LK_Refresh RefID Code",
		"LK_Role RoleID FormID CategoryID Name$ IsSelected",
	};

	private static final class Helper extends SQLiteOpenHelper {
		final Context appContext;

		Helper(Context appContext) {
			super(appContext, "lkapp.db", null, 1);
			this.appContext = appContext;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String spec : SCHEMA) {
				String[] cols = spec.split(" ");
				StringBuilder sql = new StringBuilder("CREATE TABLE " + cols[0] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (int i = 1; i < cols.length; i++) {
					String c = cols[i];
					sql.append(", ").append(c.endsWith("$") ? c.substring(0, c.length() - 1) + " TEXT DEFAULT ''"
							: c.endsWith("=1") ? c.substring(0, c.length() - 2) + " INTEGER DEFAULT 1" : c + " INTEGER DEFAULT 0");
				}
				db.execSQL(sql.append(")").toString());
			}
			db.execSQL("CREATE UNIQUE INDEX LK_Settings_Name ON LK_Settings (Name)");
			db.execSQL("CREATE INDEX LK_ChatMessage_Thread ON LK_ChatMessage (PThreadID)");
			db.execSQL("CREATE INDEX LK_Kast_Channel ON LK_Kast (ChannelID)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static Helper helper;
	private static final Object LOCK = new Object();
	private final Context context;
	private final SQLiteDatabase db;

	public ChannelDatabase(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.context = app;
		synchronized (LOCK) {
			// one helper per application context: the process keeps one open database (a late
			// caller from an earlier application, as between tests, must not close the current one)
			if (helper == null || helper.appContext != app) {
				helper = new Helper(app);
			}
			db = helper.getWritableDatabase();
		}
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	// ---------------------------------------------------------------- helpers

	private interface Row<T> {
		T read(Cursor c);
	}

	/** A query whose arguments are bound with their own types (a long stays a long). */
	private Cursor q(String sql, final Object... args) {
		return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase d, SQLiteCursorDriver driver, String table, SQLiteQuery query) {
				bind(query, args);
				return new SQLiteCursor(driver, table, query);
			}
		}, sql, null, null);
	}

	private static void bind(SQLiteProgram p, Object[] args) {
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			if (a == null) p.bindNull(i + 1);
			else if (a instanceof Boolean) p.bindLong(i + 1, ((Boolean) a) ? 1 : 0);
			else if (a instanceof Double || a instanceof Float) p.bindDouble(i + 1, ((Number) a).doubleValue());
			else if (a instanceof Number) p.bindLong(i + 1, ((Number) a).longValue());
			else p.bindString(i + 1, a.toString());
		}
	}

	private void ex(String sql, Object... args) {
		db.execSQL(sql, args);
	}

	private <T> ArrayList<T> rows(Cursor c, Row<T> row) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			while (c.moveToNext()) list.add(row.read(c));
		} finally {
			c.close();
		}
		return list;
	}

	private long num(String sql, Object... args) {
		Cursor c = q(sql, args);
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	private String text(String sql, Object... args) {
		Cursor c = q(sql, args);
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	private boolean has(String sql, Object... args) {
		Cursor c = q(sql, args);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** The first row as a Bundle keyed by column name (empty when there is none). */
	private Bundle first(Cursor c) {
		Bundle b = new Bundle();
		try {
			if (c.moveToFirst()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) b.putLong(c.getColumnName(i), c.getLong(i));
					else b.putString(c.getColumnName(i), c.getString(i));
				}
			}
		} finally {
			c.close();
		}
		return b;
	}

	/** Moves a cursor to its first row for callers that read it straight away. */
	private static Cursor atFirst(Cursor c) {
		c.moveToFirst();
		return c;
	}

	private int update(String table, ContentValues v, String where, Object... args) {
		if (v.size() == 0) return 0;
		String[] s = new String[args.length];
		for (int i = 0; i < args.length; i++) s[i] = String.valueOf(args[i]);
		return db.update(table, v, where, s);
	}

	/** Updates the row matching where, or inserts v when there is none; returns the row's _id. */
	private long upsert(String table, ContentValues v, String where, Object... args) {
		synchronized (LOCK) {
			long id = num("SELECT _id FROM " + table + " WHERE " + where + " LIMIT 1", args);
			if (id != 0) {
				update(table, v, "_id=?", id);
				return id;
			}
			return db.insert(table, null, v);
		}
	}

	/** Values from pairs: column, value, column, value... */
	private static ContentValues cv(Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) put(v, (String) kv[i], kv[i + 1]);
		return v;
	}

	/** Values from the bundle keys present in b: map is "key=Column key=Column ...". */
	private static ContentValues cv(Bundle b, String map) {
		ContentValues v = new ContentValues();
		for (String pair : map.split(" ")) {
			int eq = pair.indexOf('=');
			String key = pair.substring(0, eq);
			if (b.containsKey(key)) put(v, pair.substring(eq + 1), b.get(key));
		}
		return v;
	}

	private static void put(ContentValues v, String col, Object o) {
		if (o == null) v.put(col, "");
		else if (o instanceof Boolean) v.put(col, ((Boolean) o) ? 1 : 0);
		else if (o instanceof Integer) v.put(col, (Integer) o);
		else if (o instanceof Long) v.put(col, (Long) o);
		else if (o instanceof Double) v.put(col, (Double) o);
		else v.put(col, o.toString());
	}

	/** "?,?,?" for a comma list such as "1,5,6"; its values are bound one by one. */
	private static String marks(String[] items) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < items.length; i++) s.append(i == 0 ? "?" : ",?");
		return s.toString();
	}

	private static String[] split(String list) {
		String[] items = list == null ? new String[0] : list.trim().split("\\s*,\\s*");
		return items.length == 1 && items[0].isEmpty() ? new String[0] : items;
	}

	private static Object[] concat(Object[] a, Object... b) {
		Object[] r = new Object[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** A LIKE pattern (with ESCAPE '\') matching text anywhere, the user's % and _ taken literally. */
	private static String like(String text) {
		return "%" + (text == null ? "" : text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")) + "%";
	}

	private String setting(String name) {
		return text("SELECT Value FROM LK_Settings WHERE Name=?", name);
	}

	private void setSetting(String name, Object value) {
		upsert("LK_Settings", cv("Name", name, "Value", value == null ? "" : value.toString()), "Name=?", name);
	}

	private int intSetting(String name) {
		try {
			return Integer.parseInt(setting(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Every key of the bundle as a setting named prefix + key. */
	private void saveSettings(String prefix, Bundle b) {
		for (String key : b.keySet()) {
			if (!key.equals("forXml") && !key.equals("isError")) setSetting(prefix + key, b.get(key));
		}
	}


	// ---------------------------------------------------------------- channels

	// Bundle keys (as parsed from the server's messages) that describe a channel.
	private static final String CHANNEL_KEYS = "serverchannelid=ChannelServerID channelname=ChannelName cnm=ChannelName"
			+ " channelhandle=ChannelHandle ch=AccountHandle channeldescription=ChannelDesc channellogo=ChannelLogo"
			+ " channeltype=ChannelType category=ChannelCategory catid=ChannelCategoryServerID categoryweight=CategoryWeight"
			+ " authtype=AuthorType authtyp=SubscriberAuthorType mandtype=MandatorySubType islocr=isLocationReq mvr=IsMVR"
			+ " showsubscriberlisttype=ShowSubscriberType oacc=AdminCanOnlyChat dirtype=ChannelDirectoryType"
			+ " loadmorekast=HasPreviousKasts introformid=IntroFormID isfulltextsearch=DescriptionSearch ihsd=TabFlag"
			+ " ftan=ftan stan=stan edst=edst edsd=edsd subcount=SubscriberCount hasgroups=HasGroups groupalias=GroupAlias"
			+ " sortby=SortOrder";

	/** The local row of the bundle's channel, created from its keys when it is not stored yet. */
	private long saveChannel(Bundle b) {
		long serverId = b.getLong("serverchannelid", b.getLong("channelserverid"));
		ContentValues v = cv(b, CHANNEL_KEYS);
		v.put("ChannelServerID", serverId);
		return upsert("LK_Channel", v, "ChannelServerID=?", serverId);
	}

	public Cursor getChannel(long localChannelId) {
		return q("SELECT * FROM LK_Channel WHERE _id=?", localChannelId);
	}

	public Cursor getChannelById(long localChannelId) { return getChannel(localChannelId); }
	public Cursor getChannelByLocalId(long localChannelId) { return getChannel(localChannelId); }
	public Cursor getChannelCursor(long localChannelId) { return getChannel(localChannelId); }

	/** Kept by the inbox as its current row, so it comes positioned on that row. */
	public Cursor getSubscription(long localChannelId) {
		return atFirst(getChannel(localChannelId));
	}

	public Cursor getChannelByServerId(long serverChannelId) {
		return atFirst(q("SELECT * FROM LK_Channel WHERE ChannelServerID=?", serverChannelId));
	}

	public Cursor queryChannels() {
		return q("SELECT * FROM LK_Channel ORDER BY CategoryWeight, ChannelName");
	}

	/** The home list: subscribed channels (of one type, 0 for all) with their last chat message. */
	public Cursor getSubscribedChannels(int channelType) {
		return q("SELECT c.*, IFNULL(m.MessageContentType, 0) MessageContentType, IFNULL(m.MessageContent, '') MessageContent,"
				+ " IFNULL(m.IsMyMsg, 0) IsMyMsg, IFNULL(m.MessageDelveryStatus, 0) MessageDelveryStatus,"
				+ " IFNULL(m.MsgFromName, '') MsgFromName FROM LK_Channel c LEFT JOIN LK_ChatMessage m ON m._id ="
				+ " (SELECT MAX(x._id) FROM LK_ChatMessage x JOIN LK_ChatThread t ON x.PThreadID = t._id WHERE t.ChannelID = c._id)"
				+ " WHERE c.IsSubscribed = 1" + (channelType != 0 ? " AND c.ChannelType = ?" : "")
				+ " ORDER BY c.CategoryWeight, c.LastMsgReceivedOn DESC", channelType != 0 ? new Object[]{channelType} : new Object[0]);
	}

	public long getServerChannelId(long localChannelId) {
		return num("SELECT ChannelServerID FROM LK_Channel WHERE _id=?", localChannelId);
	}

	public long getChannelServerId(long localChannelId) { return getServerChannelId(localChannelId); }
	public long getParentId(long localChannelId) { return getServerChannelId(localChannelId); }
	public long getChannelRecordId(long localChannelId) { return getServerChannelId(localChannelId); }
	public long getCommunityId(long localChannelId) { return getServerChannelId(localChannelId); }
	public long getAccountId(long localChannelId) { return getServerChannelId(localChannelId); }
	public long getChannelId(long localChannelId) { return getServerChannelId(localChannelId); }

	/** The cabinet's tree is keyed by the channel's server id. */
	public long getChannelTid(long localChannelId) { return getServerChannelId(localChannelId); }

	public long getLocalChannelId(long serverChannelId) {
		return num("SELECT _id FROM LK_Channel WHERE ChannelServerID=?", serverChannelId);
	}

	public long getChannelIdByServerId(long serverChannelId) { return getLocalChannelId(serverChannelId); }
	public long getLocalId(long serverChannelId) { return getLocalChannelId(serverChannelId); }

	/** The local id of the subscribed channel given by server id or handle; 0 when not subscribed. */
	public long findChannelId(String channel) {
		return num("SELECT _id FROM LK_Channel WHERE IsSubscribed=1 AND (ChannelServerID=? OR ChannelHandle=?)", channel, channel);
	}

	public long getRosterId(String channel) { return findChannelId(channel); }
	public long getChannelId(String channel) { return findChannelId(channel); }
	public long getServerChannelId(String channel) { return findChannelId(channel); }

	public String getChannelName(long serverChannelId) {
		return text("SELECT ChannelName FROM LK_Channel WHERE ChannelServerID=?", serverChannelId);
	}

	public String getCommunityTitle(long serverChannelId) { return getChannelName(serverChannelId); }
	public String getRosterName(long serverChannelId) { return getChannelName(serverChannelId); }

	public int getChannelType(long serverChannelId) {
		return (int) num("SELECT ChannelType FROM LK_Channel WHERE ChannelServerID=?", serverChannelId);
	}

	public int getChannelTypeByServerId(long serverChannelId) { return getChannelType(serverChannelId); }

	/** 0 lists the channel's kasts in the channel layout, anything else in the kast layout. */
	public int getKastLayout(long serverChannelId) {
		return (int) num("SELECT KastLayout FROM LK_Channel WHERE ChannelServerID=?", serverChannelId);
	}

	public int getAdapterType(long serverChannelId) { return getKastLayout(serverChannelId); }

	public int getApprovalStatus(long localChannelId) {
		return (int) num("SELECT SubscApprovalStatus FROM LK_Channel WHERE _id=?", localChannelId);
	}

	public boolean isSubscribed(long serverChannelId) {
		return has("SELECT 1 FROM LK_Channel WHERE ChannelServerID=? AND IsSubscribed=1", serverChannelId);
	}

	public boolean isChannelSubscribed(long serverChannelId) { return isSubscribed(serverChannelId); }

	public boolean channelExists(long serverChannelId) {
		return getLocalChannelId(serverChannelId) != 0;
	}

	public boolean isChannelSaved(long serverChannelId) { return channelExists(serverChannelId); }
	public boolean isChannelAvailable(long serverChannelId) { return channelExists(serverChannelId); }

	public boolean isPendingSubscription(long serverChannelId) {
		return has("SELECT 1 FROM LK_Channel WHERE ChannelServerID=? AND IsSubscribed=1 AND SubscApprovalStatus=0", serverChannelId);
	}

	public boolean hasSubscribedChannels() {
		return has("SELECT 1 FROM LK_Channel WHERE IsSubscribed=1");
	}

	/** Stores the channel being subscribed from its settings screen's arguments; returns its row id. */
	public long insertChannel(Bundle args, boolean approved) {
		long serverId = args.getLong("serverChannelID");
		ContentValues v = cv(args, "channelName=ChannelName channelHandle=ChannelHandle channelDescription=ChannelDesc"
				+ " ChannelType=ChannelType channelIconURL=ChannelLogo channelcategory=ChannelCategory introFormID=IntroFormID"
				+ " isMobileVerifcationRequired=IsMVR islocr=isLocationReq authorType=AuthorType groupalias=GroupAlias"
				+ " hasgroups=HasGroups subscriberCount=SubscriberCount");
		v.put("ChannelServerID", serverId);
		v.put("IsSubscribed", 1);
		v.put("SubscApprovalStatus", approved ? 1 : 0);
		return upsert("LK_Channel", v, "ChannelServerID=?", serverId);
	}

	/** Deletes a channel with its kasts, chat threads and messages. */
	public void deleteChannel(long localChannelId) {
		ex("DELETE FROM LK_ChatMessage WHERE PThreadID IN (SELECT _id FROM LK_ChatThread WHERE ChannelID=?"
				+ " OR KastID IN (SELECT _id FROM LK_Kast WHERE ChannelID=?))", localChannelId, localChannelId);
		ex("DELETE FROM LK_ChatThread WHERE ChannelID=? OR KastID IN (SELECT _id FROM LK_Kast WHERE ChannelID=?)",
				localChannelId, localChannelId);
		ex("DELETE FROM LK_PollOption WHERE KastID IN (SELECT _id FROM LK_Kast WHERE ChannelID=?)", localChannelId);
		ex("DELETE FROM LK_Kast WHERE ChannelID=?", localChannelId);
		ex("DELETE FROM LK_Media WHERE ChannelID=?", localChannelId);
		ex("DELETE FROM LK_Channel WHERE _id=?", localChannelId);
	}

	public void updateSubscriptionState(long serverChannelId, int subscribed) {
		ex("UPDATE LK_Channel SET IsSubscribed=? WHERE ChannelServerID=?", subscribed, serverChannelId);
	}

	public void updateChannelFlag(long serverChannelId, int flag) {
		ex("UPDATE LK_Channel SET HasNewUpdate=? WHERE ChannelServerID=?", flag, serverChannelId);
	}

	/** The channel's notification switch. */
	public void updateSubscription(long localChannelId, int on) {
		ex("UPDATE LK_Channel SET IsEnabledNotification=? WHERE _id=?", on, localChannelId);
	}

	/** The channel's mute switch. */
	public void updateFilter(long localChannelId, int on) {
		ex("UPDATE LK_Channel SET IsNotificationMute=? WHERE _id=?", on, localChannelId);
	}

	public void setAutoDelete(long localChannelId, int on) {
		ex("UPDATE LK_Channel SET HasAutoDeleteKast=? WHERE _id=?", on, localChannelId);
	}

	/** Opening a channel reads it: its kasts and its counters. */
	public void markChannelOpened(long localChannelId) {
		ex("UPDATE LK_Kast SET IsRead=1 WHERE ChannelID=? AND IsRead=0", localChannelId);
		ex("UPDATE LK_Channel SET UnReadCount=0, IsLastMsgRead=1, HasNewUpdate=0 WHERE _id=?", localChannelId);
	}

	public void markChannelViewed(long localChannelId) { markChannelOpened(localChannelId); }

	public void setChannelCounter(long localChannelId, int value) {
		ex("UPDATE LK_Channel SET UnReadCount=?, ChatUnreadCount=? WHERE _id=?", value, value, localChannelId);
	}

	public void resetKastCounter(long localChannelId) {
		ex("UPDATE LK_Channel SET UnReadCount=0 WHERE _id=?", localChannelId);
	}

	public void resetChatCounter(long localChannelId) {
		ex("UPDATE LK_Channel SET ChatUnreadCount=0, iSLastChatRead=1 WHERE _id=?", localChannelId);
	}

	public void setStatus(long localChannelId, int status) {
		ex("UPDATE LK_Channel SET ChannelStatus=? WHERE _id=?", status, localChannelId);
	}

	public int getChannelCategoryId(long serverChannelId) {
		return (int) num("SELECT ChannelCategoryServerID FROM LK_Channel WHERE ChannelServerID=?", serverChannelId);
	}

	public int getChannelMuteStatus(long serverChannelId) {
		return (int) num("SELECT IsNotificationMute FROM LK_Channel WHERE ChannelServerID=?", serverChannelId);
	}

	public int getChannelNotifyStatus(long serverChannelId) {
		return (int) num("SELECT IsEnabledNotification FROM LK_Channel WHERE ChannelServerID=?", serverChannelId);
	}

	public int getChannelChatNotifyStatus(long serverChannelId) {
		return (int) num("SELECT IsChatNotification FROM LK_Channel WHERE ChannelServerID=?", serverChannelId);
	}

	/** The store settings of a channel: edst (mode) and edsd (its JSON). */
	public Bundle getChannelSettings(long serverChannelId) {
		Bundle b = first(q("SELECT edst, edsd FROM LK_Channel WHERE ChannelServerID=?", serverChannelId));
		Bundle r = new Bundle();
		r.putInt("edst", (int) b.getLong("edst"));
		r.putString("edsd", b.getString("edsd", ""));
		return r;
	}

	/** The local path of the channel's logo (or its URL when asked for the remote one). */
	public String getChannelImagePath(long localChannelId, boolean local) {
		String logo = text("SELECT ChannelLogo FROM LK_Channel WHERE _id=?", localChannelId);
		if (!local || logo.isEmpty() || logo.contains("://")) return logo;
		return context.getFilesDir() + "/LK/" + localChannelId + "/" + logo;
	}

	public Cursor getPreviousKastState(long localChannelId) {
		return q("SELECT _id, FirstServerKastID, HasPreviousKasts, LoadPreviousKast FROM LK_Channel WHERE _id=?", localChannelId);
	}

	public Cursor getChannelKastInfo(long localChannelId) { return getPreviousKastState(localChannelId); }

	public long getFirstServerKastId(long localChannelId) {
		return num("SELECT FirstServerKastID FROM LK_Channel WHERE _id=?", localChannelId);
	}

	public boolean hasKastsFor(long serverChannelId) {
		return has("SELECT 1 FROM LK_Kast WHERE KastsChannelServerID=? AND IsDeleted=0", serverChannelId);
	}

	/** The title of a channel's subscriber list: the channel's name. */
	public String getSubscriberIds(long localChannelId) {
		return text("SELECT ChannelName FROM LK_Channel WHERE _id=?", localChannelId);
	}

	/** The number of kasts (directory records) of a channel. */
	public int getRecordCount(long serverChannelId) {
		return (int) num("SELECT COUNT(*) FROM LK_Kast WHERE KastsChannelServerID=? AND IsDeleted=0", serverChannelId);
	}

	/** Whether the user may act on other members' chat messages: an author of the channel. */
	public boolean hasAccess(String userId, long localChannelId, long serverChannelId) {
		return has("SELECT 1 FROM LK_Channel WHERE (_id=? OR ChannelServerID=?) AND (AuthorType>0 OR SubscriberAuthorType>0)",
				localChannelId, serverChannelId);
	}

	public void saveWhitelabelChannel(Bundle b) {
		long id = saveChannel(b);
		ex("UPDATE LK_Channel SET IsSubscribed=1, SubscApprovalStatus=1 WHERE _id=?", id);
	}

	public void deleteWhitelabelChannel(long serverChannelId) {
		long id = getLocalChannelId(serverChannelId);
		if (id != 0) deleteChannel(id);
	}

	public void updateChannelProperties(Bundle b) { saveChannel(b); }

	public void updateChannelAuthor(Bundle b) {
		update("LK_Channel", cv(b, "authtype=AuthorType authtyp=SubscriberAuthorType"), "ChannelServerID=?", b.getLong("serverchannelid"));
	}

	public void updateChannelCategories(Bundle b) {
		update("LK_Channel", cv(b, "category=ChannelCategory catid=ChannelCategoryServerID categoryweight=CategoryWeight"),
				"ChannelServerID=?", b.getLong("serverchannelid"));
	}

	public void updateChannelStatistics(Bundle b) {
		update("LK_Channel", cv(b, "forXml=Statistics subcount=SubscriberCount"), "ChannelServerID=?", b.getLong("serverchannelid"));
	}

	public void updateSubscriberCount(Bundle b) {
		update("LK_Channel", cv(b, "subcount=SubscriberCount"), "ChannelServerID=?", b.getLong("serverchannelid"));
	}

	/** The order of the home list: serverchannelids and channelsortorder are matching comma lists. */
	public void saveChannelSortOrder(Bundle b) {
		String[] ids = split(b.getString("serverchannelids")), order = split(b.getString("channelsortorder"));
		for (int i = 0; i < ids.length; i++) {
			ex("UPDATE LK_Channel SET CategoryWeight=? WHERE ChannelServerID=?", i < order.length ? order[i] : String.valueOf(i), ids[i]);
		}
	}

	public void saveApprovalAck(Bundle b) {
		update("LK_Channel", cv("IsApprovalReceipt", 1), "ChannelServerID=?", b.getLong("serverchannelid"));
		update("LK_Kast", cv(b, "status=ApprovalStatus"), "KastServerID=?", b.getLong("serverkastid"));
	}

	public void saveSubscriptionRequestAck(Bundle b) {
		update("LK_Channel", cv(b, "status=SubscApprovalStatus"), "ChannelServerID=?", b.getLong("serverchannelid"));
	}

	public void setCategorySearchEnabled(Bundle b) {
		setSetting("categorysearch", b.getInt("status", b.getInt("action")));
	}

	/** Remembers what must be reloaded for an item: codes is a comma list such as "1,5,6". */
	public void markForRefresh(long id, String codes) {
		String[] items = split(codes);
		if (items.length == 0) return;
		ex("DELETE FROM LK_Refresh WHERE RefID=? AND Code IN (" + marks(items) + ")", concat(new Object[]{id}, (Object[]) items));
		for (String code : items) db.insert("LK_Refresh", null, cv("RefID", id, "Code", code));
	}

	/** DELETE_REQUEST: type 1 deletes kasts (id = server kast id), type 2 a channel, type 3 a chat message. */
	public void processDeleteRequest(Bundle b) {
		long id = b.getLong("id");
		switch (b.getInt("type")) {
			case 1:
				ex("UPDATE LK_Kast SET IsDeleted=1 WHERE KastServerID=?", id);
				break;
			case 2:
				deleteWhitelabelChannel(id);
				break;
			case 3:
				ex("UPDATE LK_ChatMessage SET ChatDeleteType=?, ChatDeleteBy=? WHERE MessageUID=?",
						b.getInt("kastdeltype", 1), b.getString("actionby", ""), b.getString("uid", ""));
				break;
		}
	}

	/** Loads the stored channels of a category (by its server id) off the calling thread; the handler gets them as a Cursor. */
	public void fetchCategory(final Handler handler, final long categoryId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor c = q("SELECT * FROM LK_Channel WHERE ChannelCategoryServerID=? ORDER BY CategoryWeight, ChannelName", categoryId);
				c.getCount();
				handler.obtainMessage(0, c).sendToTarget();
			}
		}).start();
	}

	/** Keeps the nearby channels found for a directory channel (their text form, as the directory gives them). */
	public void saveNearbyChannels(long localChannelId, Object nearby) {
		setSetting("nearby." + localChannelId, String.valueOf(nearby));
	}

	public int getSortOrder(long serverChannelId) {
		return (int) num("SELECT SortOrder FROM LK_Channel WHERE ChannelServerID=?", serverChannelId);
	}

	public int getSortLocked(long serverChannelId) {
		return (int) num("SELECT SortLocked FROM LK_Channel WHERE ChannelServerID=?", serverChannelId);
	}

	public int getViewMode(long serverChannelId) {
		return (int) num("SELECT ViewMode FROM LK_Channel WHERE ChannelServerID=?", serverChannelId);
	}

	public Cursor getSortFields(long serverChannelId) {
		return q("SELECT _id, SortFieldName, SortFieldDisplayText, isDefault FROM LK_SortField WHERE ChannelServerID=?", serverChannelId);
	}

	public Cursor getSummaryFields() {
		return q("SELECT _id, SummaryFieldName FROM LK_SummaryField");
	}

	public void setNotificationEnabled(int on) {
		setSetting("notification", on);
	}

	public void setNotificationMuted(int muted) {
		setSetting("notificationmute", muted);
	}

	/** ftan and stan: the names of a form channel's two tabs. */
	public Bundle getTabNames(long serverChannelId) {
		Bundle b = first(q("SELECT ftan, stan FROM LK_Channel WHERE ChannelServerID=?", serverChannelId));
		Bundle r = new Bundle();
		if (!b.getString("ftan", "").isEmpty()) r.putString("ftan", b.getString("ftan"));
		if (!b.getString("stan", "").isEmpty()) r.putString("stan", b.getString("stan"));
		return r;
	}

	public int getTabFlag(long serverChannelId) {
		return (int) num("SELECT TabFlag FROM LK_Channel WHERE ChannelServerID=?", serverChannelId);
	}

	public boolean isDescriptionSearchEnabled(long serverChannelId) {
		return num("SELECT DescriptionSearch FROM LK_Channel WHERE ChannelServerID=?", serverChannelId) == 1;
	}

	// ---------------------------------------------------------------- kasts and polls

	// A kast row with the columns of its channel.
	private static final String KAST_ROWS = "SELECT k.*, IFNULL(c.ChannelName, '') ChannelName, IFNULL(c.ChannelHandle, '') ChannelHandle,"
			+ " IFNULL(c.ChannelCategory, '') ChannelCategory, IFNULL(c.ChannelLogo, '') ChannelLogo, IFNULL(c.ChannelType, 0) ChannelType,"
			+ " IFNULL(c.ChannelDirectoryType, 0) ChannelDirectoryType, IFNULL(c.AuthorType, 0) AuthorType,"
			+ " IFNULL(c.SubscriberAuthorType, 0) SubscriberAuthorType, IFNULL(c.ShowSubscriberType, 0) ShowSubscriberType,"
			+ " IFNULL(c.ChannelServerID, 0) ChannelServerID FROM LK_Kast k LEFT JOIN LK_Channel c ON c._id = k.ChannelID";

	// Bundle keys (as parsed from the server's messages) that describe a kast.
	private static final String KAST_KEYS = "serverkastid=KastServerID msgtype=MsgType title=Title question=Title"
			+ " description=Description url=URL urltype=URLType urlcontent=URLPath mediasize=MediaSize createdon=CreatedOn"
			+ " sourceurl=SourceURL kastedby=KastedBy ocn=OrginKastChannel lat=LocationLat long=LocationLong"
			+ " callbacknumber=CallBackNumber chatmobilenumber=chatmobilenumber kc=KastCategeory isshareable=IsKastShareable"
			+ " candelete=CanDelete kastchattype=KastChatType pctype=KastContentType uniquemsgid=ShowKastUID linktype=LinkType"
			+ " linkid=LinkID linkchannelid=LinkedChannelId ptype=PaymentType pd=PaymentDesc pa=PaymentAmount pc=PaymentCurrency"
			+ " formid=ServerFromId clsid=KastClassificationID clsstate=KastClassificationStatusID folderid=FolderID"
			+ " hasexpiry=HasExpiry expirydate=ExpiryDate surveyid=SurveyID kastsummary=KastSummary updtdon=KastUpdatedOn"
			+ " pollnode=PollNode pollnodehost=PollNodeHost endson=EndsOn optionnos=OptionCount resulttype=ResultType"
			+ " showcount=ShowCount isanonymous=IsAnonymous isparticipated=IsParticipated";

	/**
	 * Stores a kast pushed by the server under its channel (stored too when new) and counts it as
	 * unread unless the account sent it. Subscription messages also move the channel's state.
	 */
	public boolean saveKast(Bundle b, Object accountId) {
		long channelId = saveChannel(b);
		switch (b.getString("msgtype", "")) {
			case "CHANNEL_SUBAPPROVAL":
				ex("UPDATE LK_Channel SET IsSubscribed=1, SubscApprovalStatus=1 WHERE _id=?", channelId);
				break;
			case "CHANNEL_SUBREJECT":
				ex("UPDATE LK_Channel SET SubscApprovalStatus=2 WHERE _id=?", channelId);
				break;
			case "CHANNEL_SUBAPPROVAL_WAITING":
				ex("UPDATE LK_Channel SET SubscApprovalStatus=0 WHERE _id=?", channelId);
				break;
			case "USER_UNSUBSCRIBE":
			case "OWNER_UNSUBSCRIBE":
			case "CHANNEL_NOOPERATION":
				ex("UPDATE LK_Channel SET IsSubscribed=0, SubscApprovalStatus=3 WHERE _id=?", channelId);
				break;
		}
		long serverKastId = b.getLong("serverkastid");
		if (serverKastId == 0) return true;
		boolean isNew = getKastId(serverKastId) == 0;
		boolean mine = accountId != null && String.valueOf(accountId).equals(b.getString("kastedby"));
		ContentValues v = cv(b, KAST_KEYS);
		v.put("ChannelID", channelId);
		v.put("KastsChannelServerID", getServerChannelId(channelId));
		v.put("ReceivedOn", b.getString("createdon", utcNow()));
		if (isNew) v.put("IsRead", mine ? 1 : 0);
		else v.put("HasNewUpdate", 1);
		long kastId = upsert("LK_Kast", v, "KastServerID=?", serverKastId);
		saveOptions(kastId, b);
		ex("UPDATE LK_Channel SET LastMsgReceivedOn=?, KastDate=?, LastMsgTitle=?, LastMsgContType=?, IsLastMsgRead=?,"
				+ " UnReadCount=UnReadCount+?, FirstServerKastID=(SELECT MIN(KastServerID) FROM LK_Kast WHERE ChannelID=? AND KastServerID>0)"
				+ " WHERE _id=?", v.getAsString("ReceivedOn"), v.getAsString("ReceivedOn"), b.getString("title", b.getString("question", "")),
				b.getInt("urltype"), mine ? 1 : 0, isNew && !mine ? 1 : 0, channelId, channelId);
		return kastId > 0;
	}

	public boolean savePoll(Bundle b, Object accountId) { return saveKast(b, accountId); }

	/** The options of a poll: option1..5, optionserverid1..5, optioncount1..5. */
	private void saveOptions(long kastId, Bundle b) {
		for (int i = 1; i <= 5; i++) {
			if (!b.containsKey("option" + i) && !b.containsKey("optioncount" + i)) continue;
			ContentValues v = cv(b, "option" + i + "=OptionText optionserverid" + i + "=OptionServerID optioncount" + i + "=OptionCount");
			v.put("KastID", kastId);
			v.put("OptionNo", i);
			upsert("LK_PollOption", v, "KastID=? AND OptionNo=?", kastId, i);
		}
	}

	/** POLL_RESULT and POLL_CLOSE: new counts, and POLL_CLOSE closes the poll. */
	public boolean updatePollResult(Bundle b) {
		long kastId = getKastId(b.getLong("serverkastid"));
		if (kastId == 0) return false;
		saveOptions(kastId, b);
		ContentValues v = cv(b, "isparticipated=IsParticipated resulttype=ResultType");
		if ("POLL_CLOSE".equals(b.getString("msgtype"))) v.put("IsPollClosed", 1);
		update("LK_Kast", v, "_id=?", kastId);
		return true;
	}

	/** A poll's result item from its publish node (a POLL_RESULT body): the kast is named by its kastid tag; the option counts are stored. */
	public void savePollNodeItem(String resultXml) {
		Matcher m = Pattern.compile("<kastid[^>]*>(\\d+)</kastid>").matcher(resultXml);
		if (!m.find()) return;
		long kastId = getKastId(Long.parseLong(m.group(1)));
		ex("UPDATE LK_Kast SET PollResult=? WHERE _id=?", resultXml, kastId);
		Matcher count = Pattern.compile("<optioncount([1-5])[^>]*>(\\d+)</optioncount").matcher(resultXml);
		while (count.find()) ex("UPDATE LK_PollOption SET OptionCount=? WHERE KastID=? AND OptionNo=?", count.group(2), kastId, count.group(1));
	}

	public Cursor getKast(long kastId) {
		return q(KAST_ROWS + " WHERE k._id=?", kastId);
	}

	/** The directory list: kasts of directory channels (type 7), or of the channel type given. */
	public Cursor getKasts(int channelType) {
		return q(KAST_ROWS + " WHERE k.IsDeleted=0 AND c.ChannelType=? ORDER BY k.Title COLLATE NOCASE", channelType == 0 ? 7 : channelType);
	}

	/** A kast with the ThreadID of its chat thread. */
	public Cursor getKastCursor(long kastId) {
		return q("SELECT k.*, IFNULL(t.ThreadID, '') ThreadID FROM LK_Kast k LEFT JOIN LK_ChatThread t ON t._id ="
				+ " (SELECT MIN(_id) FROM LK_ChatThread WHERE KastID=k._id) WHERE k._id=?", kastId);
	}

	public long getKastId(long serverKastId) {
		return num("SELECT _id FROM LK_Kast WHERE KastServerID=?", serverKastId);
	}

	public long getKastIdByServerId(long serverKastId) { return getKastId(serverKastId); }
	public long findKastId(long serverKastId) { return getKastId(serverKastId); }

	/** A local kast made to hold a chat, with its thread; returns the kast's row id. */
	public long insertKast(long localChannelId, long serverKastId, String name, String title) {
		long kastId = db.insert("LK_Kast", null, cv("ChannelID", localChannelId, "KastServerID", serverKastId, "Title", title,
				"KastsChannelServerID", getServerChannelId(localChannelId), "IsLocal", 1, "IsRead", 1, "KastChatStatus", 1,
				"KastChatUserStatus", 1, "CreatedOn", utcNow(), "ReceivedOn", utcNow()));
		long threadId = db.insert("LK_ChatThread", null, cv("ThreadID", UUID.randomUUID().toString(), "KastID", kastId,
				"ChannelID", localChannelId, "ThreadType", 1, "ThreadCreatorName", name));
		ex("UPDATE LK_Kast SET LastChatThreadID=? WHERE _id=?", threadId, kastId);
		return kastId;
	}

	/** Marks a kast deleted, or removes it with its poll options when remove is set. */
	public void deleteKast(long kastId, long localChannelId, boolean remove) {
		if (remove) {
			ex("DELETE FROM LK_PollOption WHERE KastID=?", kastId);
			ex("DELETE FROM LK_Kast WHERE _id=? AND ChannelID=?", kastId, localChannelId);
		} else {
			ex("UPDATE LK_Kast SET IsDeleted=1 WHERE _id=? AND ChannelID=?", kastId, localChannelId);
		}
	}

	public void deleteLocalKast(long kastId) {
		ex("DELETE FROM LK_Kast WHERE _id=?", kastId);
	}

	public void setBookmark(long kastId, int on, String userId) {
		ex("UPDATE LK_Kast SET IsBookMarked=?, BookmarkedBy=? WHERE _id=?", on, on == 1 ? userId : "", kastId);
	}

	/** The submit state of a local kast (4 = sent). */
	public void updateStatus(long kastId, int status) {
		ex("UPDATE LK_Kast SET SubmitStatus=? WHERE _id=?", status, kastId);
	}

	/** The submit state of the pending local kast filed under the given key. */
	public void updateStatus(String pendingKey, int status) {
		ex("UPDATE LK_Kast SET SubmitStatus=? WHERE IsLocal=1 AND MsgType=?", status, pendingKey);
	}

	/** Ends every unfinished local submission with the given state. */
	public void clearSubmitState(int state) {
		ex("UPDATE LK_Kast SET SubmitStatus=? WHERE IsLocal=1 AND SubmitStatus<>4", state);
	}

	public void updateKastMessage(Bundle b) {
		ContentValues v = cv(b, "title=Title description=Description updtdon=KastUpdatedOn formid=ServerFromId"
				+ " kastsummary=KastSummary candelete=CanDelete isshareable=IsKastShareable");
		v.put("HasNewUpdate", 1);
		update("LK_Kast", v, "KastServerID=?", b.getLong("serverkastid"));
	}

	/** New media for a kast: its old local copy no longer applies. */
	public void updateKastContent(Bundle b) {
		if (!b.containsKey("url")) return;
		ContentValues v = cv(b, "url=URL urltype=URLType urlcontent=URLPath mediasize=MediaSize");
		v.put("MediaPath", "");
		v.put("IsMediaDownloading", 0);
		update("LK_Kast", v, "KastServerID=?", b.getLong("serverkastid"));
	}

	public boolean updateKastState(Bundle b) {
		return update("LK_Kast", cv(b, "clsid=KastClassificationID stateid=KastClassificationStatusID clsstate=KastClassificationStatusID"),
				"KastServerID=?", b.getLong("serverkastid")) > 0;
	}

	public void updateKastStatistics(Bundle b) {
		JSONObject s = new JSONObject();
		try {
			for (String key : new String[]{"sent", "deliverd", "read", "callback", "urlack", "location", "mediaplayed"}) {
				if (b.containsKey(key)) s.put(key, b.getLong(key));
			}
			s.put("date", b.getString("date", utcNow()));
		} catch (Exception e) {
		}
		ex("UPDATE LK_Kast SET Statistics=? WHERE KastServerID=?", s.toString(), b.getLong("serverkastid"));
	}

	public void updatePreviousKastStatus(Bundle b) {
		ex("UPDATE LK_Channel SET HasPreviousKasts=? WHERE ChannelServerID=?", b.getInt("haskast"), b.getLong("serverchannelid"));
	}

	/** Likes, ratings and comment counts of a kast, kept as JSON with their type. */
	public void saveSocialInfo(int type, Bundle b) {
		JSONObject s = new JSONObject();
		try {
			s.put("type", type);
			for (String key : new String[]{"like", "dislike", "peoplerated", "commentscount", "rating", "average", "socialtype"}) {
				if (b.containsKey(key)) s.put(key, b.get(key));
			}
		} catch (Exception e) {
		}
		ex("UPDATE LK_Kast SET Social=? WHERE KastServerID=?", s.toString(), b.getLong("serverkastid"));
	}

	public int getKastChatNotifyStatus(long serverKastId) {
		return (int) num("SELECT IFNULL(c.IsChatNotification, 1) FROM LK_Kast k LEFT JOIN LK_Channel c ON c._id=k.ChannelID"
				+ " WHERE k.KastServerID=?", serverKastId);
	}

	public Cursor getUnreadKasts() {
		return q(KAST_ROWS + " WHERE k.IsRead=0 AND k.IsDeleted=0 ORDER BY k._id DESC");
	}

	public String getUnreadKastSummary() {
		Cursor c = q("SELECT COUNT(*), COUNT(DISTINCT ChannelID) FROM LK_Kast WHERE IsRead=0 AND IsDeleted=0");
		try {
			c.moveToFirst();
			return c.getInt(0) + (c.getInt(0) == 1 ? " new kast" : " new kasts") + " from " + c.getInt(1)
					+ (c.getInt(1) == 1 ? " channel" : " channels");
		} finally {
			c.close();
		}
	}

	/** The delivery counts of a kast, one row each, from its last statistics. */
	public ArrayList<MessageInfo> getKastInfo(long localChannelId, long serverKastId) {
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		String stats = text("SELECT Statistics FROM LK_Kast WHERE KastServerID=?", serverKastId);
		if (stats.isEmpty()) return list;
		try {
			JSONObject s = new JSONObject(stats);
			String[][] names = {{"sent", "Sent"}, {"deliverd", "Delivered"}, {"read", "Read"}, {"callback", "Callback"},
					{"urlack", "Link opened"}, {"location", "Location viewed"}, {"mediaplayed", "Media played"}};
			for (String[] n : names) {
				if (!s.has(n[0])) continue;
				MessageInfo info = new MessageInfo();
				info.name = n[1];
				info.status = String.valueOf(s.getLong(n[0]));
				info.time = s.optString("date");
				list.add(info);
			}
		} catch (Exception e) {
		}
		return list;
	}

	public boolean isKastInfoSynced(long localChannelId, long serverKastId) {
		return !text("SELECT Statistics FROM LK_Kast WHERE KastServerID=?", serverKastId).isEmpty();
	}

	/** Asks the server for the kast's statistics (XMPP type 18); its KAST_STATISTICS answer stores them. */
	public void syncKastInfo(Bundle b) {
		NetworkChecker me = AppCore.AppState.session;
		long kastId = b.getLong("serverKastID");
		me.sendRequest("<lkkast><mtype>18</mtype><kastid>" + kastId + "</kastid><deviceid>" + me.deviceId + "</deviceid><channelid>"
				+ num("SELECT ChannelServerID FROM LK_Channel WHERE _id=?", b.getLong("channelid")) + "</channelid></lkkast>", 18,
				"KAST_STATISTICS" + kastId, true, "");
	}

	public String getClassificationName(long classificationId, long statusId) {
		return text("SELECT CASE WHEN StatusName<>'' THEN StatusName ELSE ClassificationName END FROM LK_Classification"
				+ " WHERE ClassificationID=? AND (StatusID=? OR StatusID=0) ORDER BY StatusID DESC", classificationId, statusId);
	}

	public void saveClassificationMaster(Bundle b) {
		long cls = b.getLong("clsid"), state = b.getLong("stateid");
		upsert("LK_Classification", cv(b, "clsid=ClassificationID stateid=StatusID classification=ClassificationName statename=StatusName"),
				"ClassificationID=? AND StatusID=?", cls, state);
	}

	public void updateClassificationMaster(Bundle b) { saveClassificationMaster(b); }
	public void updateClassificationState(Bundle b) { updateKastState(b); }

	/** SUB_FILTER_MASTER: a channel's subscriber filters, one in the bundle or a JSON list in filters. */
	public void saveFilterMaster(Bundle b) {
		long channel = b.getLong("serverchannelid");
		if (b.containsKey("filterid")) saveFilter(channel, b.getLong("filterid"), b.getString("filtername", ""));
		try {
			JSONArray list = new JSONArray(b.getString("filters", "[]"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject f = list.getJSONObject(i);
				saveFilter(channel, f.optLong("filterid", f.optLong("id")), f.optString("filtername", f.optString("name")));
			}
		} catch (Exception e) {
		}
	}

	private void saveFilter(long channel, long filterId, String name) {
		upsert("LK_Filter", cv("ChannelServerID", channel, "FilterID", filterId, "FilterName", name),
				"ChannelServerID=? AND FilterID=?", channel, filterId);
	}

	public void updateSubscriberFilter(Bundle b) {
		update("LK_Filter", cv(b, "filtername=FilterName selectionstatus=SelectionStatus"), "FilterID=?", b.getLong("filterid"));
	}

	public void updateFilterSelectionStatus(Bundle b) {
		update("LK_Channel", cv(b, "selectionstatus=IsFilterOn"), "ChannelServerID=?", b.getLong("serverchannelid"));
	}

	/** Unlinks what a deleted chat message linked to. */
	public void deleteLink(long linkId) {
		ex("UPDATE LK_Kast SET LinkType=0, LinkID=0 WHERE LinkID=?", linkId);
	}

	public int getPostDownloadStatus(long kastId) {
		return (int) num("SELECT IsMediaDownloading FROM LK_Kast WHERE _id=?", kastId);
	}

	// ---------------------------------------------------------------- lists of the kast pager

	public Cursor queryBookmarks() {
		return q(KAST_ROWS + " WHERE k.IsBookMarked=1 AND k.IsDeleted=0 ORDER BY k._id DESC");
	}

	public Cursor queryUnread(String search) {
		return q(KAST_ROWS + " WHERE k.IsRead=0 AND k.IsDeleted=0 AND (k.Title LIKE ? ESCAPE '\\' OR k.Description LIKE ? ESCAPE '\\')"
				+ " ORDER BY k._id DESC", like(search), like(search));
	}

	public Cursor queryChannel(long localChannelId) {
		return q(KAST_ROWS + " WHERE k.ChannelID=? AND k.IsDeleted=0 ORDER BY k._id DESC", localChannelId);
	}

	public Cursor queryChannelWithFilter(long localChannelId, String search) {
		return q(KAST_ROWS + " WHERE k.ChannelID=? AND k.IsDeleted=0 AND (k.Title LIKE ? ESCAPE '\\' OR k.Description LIKE ? ESCAPE '\\')"
				+ " ORDER BY k._id DESC", localChannelId, like(search), like(search));
	}

	/** Forms submitted to form channels (type 3) are the kasts those channels hold. */
	public Cursor querySubmittedForms(String search) {
		return q(KAST_ROWS + " WHERE c.ChannelType=3 AND k.IsDeleted=0 AND k.Title LIKE ? ESCAPE '\\' ORDER BY k._id DESC", like(search));
	}

	public ArrayList<KastMessage> getSubmittedForms(long localChannelId) {
		return rows(q("SELECT _id, ChannelID, KastCategeory, Title FROM LK_Kast WHERE ChannelID=? AND IsDeleted=0 ORDER BY _id DESC",
				localChannelId), new Row<KastMessage>() {
			@Override
			public KastMessage read(Cursor c) {
				KastMessage m = new KastMessage();
				m.kastId = c.getLong(0);
				m.channelRowId = c.getLong(1);
				m.messageType = c.getInt(2);
				m.title = c.getString(3);
				return m;
			}
		});
	}

	/** The one kast a form was opened from. */
	public Cursor queryAutoSubmitForm(long kastId) { return getKast(kastId); }

	/** Cabinet files of a channel whose title or description holds the key. */
	public Cursor queryCabinet(long serverChannelId, String key) {
		return q(KAST_ROWS + " WHERE k.KastsChannelServerID=? AND k.IsDeleted=0 AND (k.Title LIKE ? ESCAPE '\\' OR k.Description LIKE ? ESCAPE '\\')"
				+ " ORDER BY k.Title", serverChannelId, like(key), like(key));
	}

	// ---------------------------------------------------------------- chat threads and messages

	// A thread with its last message (for the thread lists).
	private static final String THREAD_ROWS = "SELECT t.*, IFNULL(m.CreatedDate, '') CreatedDate, IFNULL(m.MessageContent, '') MessageContent,"
			+ " IFNULL(m.MessageContentType, 0) MessageContentType, IFNULL(m.MsgFromName, '') MsgFromName, IFNULL(m.FromUserType, 0) FromUserType,"
			+ " IFNULL(m.MessageDelveryStatus, 0) MessageDelveryStatus, IFNULL(m.IsMyMsg, 0) IsMyMsg, IFNULL(m.ChatDeleteType, 0) ChatDeleteType"
			+ " FROM LK_ChatThread t LEFT JOIN LK_ChatMessage m ON m._id = (SELECT MAX(_id) FROM LK_ChatMessage WHERE PThreadID = t._id)";

	// A message with the type of its thread.
	private static final String MESSAGE_ROWS = "SELECT m.*, IFNULL(t.ThreadType, 0) ThreadType FROM LK_ChatMessage m"
			+ " LEFT JOIN LK_ChatThread t ON t._id = m.PThreadID";

	public Cursor getThread(long threadRowId) {
		return q("SELECT * FROM LK_ChatThread WHERE _id=?", threadRowId);
	}

	public Cursor getOneToOneThread(long threadRowId) { return getThread(threadRowId); }

	public Cursor getOneToOneThreadByDid(String deviceId) {
		return q("SELECT * FROM LK_ChatThread WHERE ThreadType=5 AND ThreadCreatorDID=?", deviceId);
	}

	/** A channel's thread with its channel's state. */
	public Cursor getChannelThread(long threadRowId) {
		return q("SELECT t.*, IFNULL(c.ChannelServerID, 0) ChannelServerID, IFNULL(c.SubscApprovalStatus, 0) SubscApprovalStatus,"
				+ " IFNULL(c.ShowSubscriberType, 0) ShowSubscriberType, IFNULL(c.AuthorType, 0) AuthorType,"
				+ " IFNULL(c.AdminCanOnlyChat, 0) AdminCanOnlyChat FROM LK_ChatThread t LEFT JOIN LK_Channel c ON c._id = t.ChannelID"
				+ " WHERE t._id=?", threadRowId);
	}

	/** A kast's thread as its kast row (with the channel's columns) plus ThreadID. */
	public Cursor getKastThread(long threadRowId) {
		return q(KAST_ROWS.replace(" FROM LK_Kast k", ", t.ThreadID FROM LK_ChatThread t JOIN LK_Kast k ON k._id = t.KastID") + " WHERE t._id=?",
				threadRowId);
	}

	/** The thread of an incoming message, with its kast's title and its channel's name; on its first row. */
	public Cursor getChatThread(String threadId) {
		return atFirst(q("SELECT t.*, IFNULL(c.ChannelName, '') ChannelName, IFNULL(c.ChannelHandle, '') ChannelHandle,"
				+ " IFNULL(k.Title, '') Title FROM LK_ChatThread t LEFT JOIN LK_Kast k ON k._id = t.KastID"
				+ " LEFT JOIN LK_Channel c ON c._id = t.ChannelID WHERE t.ThreadID=?", threadId));
	}

	/** The private (one-to-one) chats, latest first. */
	public Cursor getChatThreads() {
		return q(THREAD_ROWS + " WHERE t.ThreadType=5 ORDER BY IFNULL(m._id, 0) DESC");
	}

	public Cursor searchChatThreads(String query) {
		return q(THREAD_ROWS + " WHERE t.ThreadType=5 AND (t.ThreadCreatorName LIKE ? ESCAPE '\\' OR t.ThreadCreatorNo LIKE ? ESCAPE '\\')"
				+ " ORDER BY IFNULL(m._id, 0) DESC", like(query), like(query));
	}

	/** The chat threads of a channel (not those of its kasts), latest first. */
	public Cursor queryChatThreads(long localChannelId) {
		return q(THREAD_ROWS + " WHERE t.ChannelID=? AND t.KastID=0 ORDER BY IFNULL(m._id, 0) DESC", localChannelId);
	}

	public Cursor getChatThreads(long localChannelId) { return queryChatThreads(localChannelId); }
	public Cursor getChannelThreads(long localChannelId) { return queryChatThreads(localChannelId); }
	public Cursor getThreads(long localChannelId) { return queryChatThreads(localChannelId); }
	public Cursor getThreadsForChannel(long localChannelId) { return queryChatThreads(localChannelId); }

	public Cursor queryThreadsByKast(long kastId) {
		return q(THREAD_ROWS + " WHERE t.KastID=? ORDER BY IFNULL(m._id, 0) DESC", kastId);
	}

	public Cursor getKastThreads(long kastId) { return queryThreadsByKast(kastId); }

	/** The first chat thread of a channel. */
	public long getThreadId(long localChannelId) {
		return num("SELECT _id FROM LK_ChatThread WHERE ChannelID=? AND KastID=0 ORDER BY _id LIMIT 1", localChannelId);
	}

	public long getThreadId(int threadType, String threadId) {
		return num("SELECT _id FROM LK_ChatThread WHERE ThreadType=? AND ThreadID=?", threadType, threadId);
	}

	/**
	 * A new thread: a private one (type 5) is the chat with destDid and is reused; others get a new
	 * ThreadID. A kast's thread belongs to the kast's channel.
	 */
	public long createThread(long kastId, long localChannelId, String destDid, int threadType) {
		if (threadType == 5) {
			long id = num("SELECT _id FROM LK_ChatThread WHERE ThreadType=5 AND ThreadID=?", destDid);
			if (id != 0) return id;
		}
		if (kastId != 0 && localChannelId == 0) localChannelId = num("SELECT ChannelID FROM LK_Kast WHERE _id=?", kastId);
		long id = db.insert("LK_ChatThread", null, cv("ThreadID", threadType == 5 ? destDid : UUID.randomUUID().toString(),
				"KastID", kastId, "ChannelID", localChannelId, "ThreadType", threadType, "ThreadCreatorDID", threadType == 5 ? destDid : ""));
		if (kastId != 0) ex("UPDATE LK_Kast SET LastChatThreadID=? WHERE _id=?", id, kastId);
		return id;
	}

	public boolean isThreadForAllTiers(long threadRowId) {
		return num("SELECT IsForAllTiers FROM LK_ChatThread WHERE _id=?", threadRowId) == 1;
	}

	public void setKastChatUserStatus(long kastId, int status) {
		ex("UPDATE LK_Kast SET KastChatUserStatus=? WHERE _id=?", status, kastId);
	}

	public void setOneToOneStatus(long threadRowId, int status) {
		ex("UPDATE LK_ChatThread SET ChatThreadOneToOneStatus=? WHERE _id=?", status, threadRowId);
	}

	/** The thread was read: its messages, and the unread counts of its kast and channel. */
	public void updateThreadLastSeen(long threadRowId, long kastId, long localChannelId) {
		ex("UPDATE LK_ChatMessage SET IsRead=1 WHERE PThreadID=? AND IsRead=0", threadRowId);
		ex("UPDATE LK_ChatThread SET UnReadCount=0, LastSeen=? WHERE _id=?", utcNow(), threadRowId);
		recountChat(kastId, localChannelId);
	}

	private void recountChat(long kastId, long localChannelId) {
		if (kastId != 0) {
			ex("UPDATE LK_Kast SET ChatUnreadCount=(SELECT IFNULL(SUM(UnReadCount), 0) FROM LK_ChatThread WHERE KastID=?) WHERE _id=?", kastId, kastId);
		}
		if (localChannelId != 0) {
			ex("UPDATE LK_Channel SET ChatUnreadCount=(SELECT IFNULL(SUM(UnReadCount), 0) FROM LK_ChatThread WHERE ChannelID=?),"
					+ " iSLastChatRead=(SELECT IFNULL(SUM(UnReadCount), 0) = 0 FROM LK_ChatThread WHERE ChannelID=?) WHERE _id=?",
					localChannelId, localChannelId, localChannelId);
		}
	}

	public void resetThreads(int status) {
		ex("UPDATE LK_ChatThread SET ThreadStatus=?", status);
	}

	/** Deletes a thread with its messages (the chat's "delete thread"). */
	public void clearChat(long threadRowId) {
		deleteChatMessages(threadRowId);
		ex("DELETE FROM LK_ChatThread WHERE _id=?", threadRowId);
	}

	public Cursor getChatMessages(long threadRowId) {
		return q("SELECT _id, MediaPath, MessageDelveryStatus, MessageUID FROM LK_ChatMessage WHERE PThreadID=? ORDER BY _id", threadRowId);
	}

	/** Empties a thread and keeps it (the chat's "clear chat history"). */
	public void deleteChatMessages(long threadRowId) {
		ex("DELETE FROM LK_ChatMessage WHERE PThreadID=?", threadRowId);
		ex("UPDATE LK_ChatThread SET UnReadCount=0 WHERE _id=?", threadRowId);
	}

	public Cursor getThreadMessages(long threadRowId) {
		return q(MESSAGE_ROWS + " WHERE m.PThreadID=? ORDER BY m._id", threadRowId);
	}

	/** Received messages of a thread not yet acknowledged as read. */
	public Cursor getUnacknowledgedMessages(long threadRowId) {
		return q("SELECT _id, MsgFromDID, MessageUID FROM LK_ChatMessage WHERE PThreadID=? AND IsMyMsg=0 AND MessageDelveryStatus<4"
				+ " AND SysMsgType=0 ORDER BY _id", threadRowId);
	}

	public void setMessageDeliveryStatus(long messageId, int status) {
		ex("UPDATE LK_ChatMessage SET MessageDelveryStatus=? WHERE _id=?", status, messageId);
	}

	public Cursor getMessage(long messageId) {
		return q(MESSAGE_ROWS + " WHERE m._id=?", messageId);
	}

	public Cursor getMessageByUid(String messageUid) {
		return q(MESSAGE_ROWS + " WHERE m.MessageUID=?", messageUid);
	}

	public Cursor getDeletedMessage(String messageUid) { return getMessageByUid(messageUid); }

	/** How many messages reply to this one. */
	public int getMessageCount(long messageId) {
		return (int) num("SELECT COUNT(*) FROM LK_ChatMessage WHERE MessageReplyId<>'' AND MessageReplyId="
				+ "(SELECT MessageUID FROM LK_ChatMessage WHERE _id=?)", messageId);
	}

	/**
	 * Stores a message the user sends (not yet delivered, from the user); pendingXml is the message held back
	 * until it can be sent. Returns the message's row id.
	 */
	public long insertMessage(long threadRowId, String content, int contentType, int mediaStatus, long mediaSize, String uid,
							  int sysMsgType, String mediaUrl, String pendingXml, String replyFrom, String replyText, String replyId,
							  int replyType, String latitude, String longitude) {
		long id = db.insert("LK_ChatMessage", null, cv("PThreadID", threadRowId, "MessageContent", content, "MessageContentType", contentType,
				"MediaDLStatus", mediaStatus, "MediaSize", mediaSize, "MessageUID", uid, "SysMsgType", sysMsgType, "MediaURL", mediaUrl,
				"PendingXml", pendingXml, "MessageReplyFrom", replyFrom, "MessageReplyText", replyText, "MessageReplyId", replyId,
				"MessageTextType", replyType, "ShareLocationLatitude", latitude, "ShareLocationLongitude", longitude,
				"IsMyMsg", 1, "IsRead", 1, "MessageDelveryStatus", 0, "CreatedDate", utcNow(), "ReceivedDate", utcNow()));
		NetworkChecker me = AppCore.AppState == null ? null : AppCore.AppState.networkChecker;
		if (me != null) {
			update("LK_ChatMessage", cv("MsgFromName", me.getUserName(), "MsgFromNo", me.phoneNumber == null ? "" : "+" + me.phoneNumber,
					"MsgFromPhoto", me.photoUrl, "MsgFromDID", me.deviceId), "_id=?", id);
		}
		ex("UPDATE LK_Channel SET ChatDate=? WHERE _id=(SELECT ChannelID FROM LK_ChatThread WHERE _id=?)", utcNow(), threadRowId);
		return id;
	}

	/** The same, into the chat thread of a kast. */
	public long insertChatMessage(long kastId, String content, int contentType, int mediaStatus, long mediaSize, String uid,
								  int sysMsgType, String mediaUrl, String pendingXml, String replyFrom, String replyText, String replyId,
								  int replyType, String latitude, String longitude) {
		long thread = num("SELECT _id FROM LK_ChatThread WHERE KastID=? ORDER BY _id LIMIT 1", kastId);
		if (thread == 0) thread = createThread(kastId, 0, "", 1);
		return insertMessage(thread, content, contentType, mediaStatus, mediaSize, uid, sysMsgType, mediaUrl, pendingXml, replyFrom,
				replyText, replyId, replyType, latitude, longitude);
	}

	/** A message the user submitted, kept as a local submission with its submit state (4 = sent). */
	public void insertMessage(String message, int status) {
		db.insert("LK_Kast", null, cv("Title", message, "SubmitStatus", status, "IsLocal", 1, "IsRead", 1, "CreatedOn", utcNow(),
				"ReceivedOn", utcNow()));
	}

	public void updateMessageMedia(String fileName, long size, long messageId) {
		ex("UPDATE LK_ChatMessage SET MediaPath=?, MediaSize=? WHERE _id=?", fileName, size, messageId);
	}

	public void deleteMessage(long messageId) {
		ex("DELETE FROM LK_ChatMessage WHERE _id=?", messageId);
	}

	public void updateChatMessageStatus(String messageUid, int status) {
		ex("UPDATE LK_ChatMessage SET MessageDelveryStatus=? WHERE MessageUID=? AND MessageDelveryStatus<?", status, messageUid, status);
	}

	public int getChatUploadStatus(long messageId) {
		return (int) num("SELECT MediaUploadStatus FROM LK_ChatMessage WHERE _id=?", messageId);
	}

	public int getChatDownloadStatus(long messageId) {
		return (int) num("SELECT MediaDLStatus FROM LK_ChatMessage WHERE _id=?", messageId);
	}

	/** The media files of a channel's kasts (relative to files/LK/<channel row id>/). */
	public Cursor getChannelMedia(long localChannelId) {
		return q("SELECT _id, MediaPath FROM LK_Kast WHERE ChannelID=? AND MediaPath<>''", localChannelId);
	}

	/** The media files of a channel's chats (relative to files/LK/Chat/<thread row id>/). */
	public Cursor getGroupChatMedia(long localChannelId) {
		return q("SELECT m.PThreadID, m.MediaPath FROM LK_ChatMessage m JOIN LK_ChatThread t ON t._id = m.PThreadID"
				+ " WHERE t.ChannelID=? AND m.MediaPath<>''", localChannelId);
	}

	public Cursor getChatMedia(long localChannelId) { return getGroupChatMedia(localChannelId); }

	/** Deletes the downloaded files of a channel's chats (and their previews); they are to be downloaded again. */
	public void deleteChatMedia(long localChannelId) {
		Cursor c = getGroupChatMedia(localChannelId);
		try {
			while (c.moveToNext()) {
				new File(context.getFilesDir() + "/LK/Chat/" + c.getLong(0) + "/" + c.getString(1)).delete();
				new File(context.getFilesDir() + "/LK/Chat/" + c.getLong(0) + "/pv" + c.getString(1)).delete();
			}
		} finally {
			c.close();
		}
		ex("UPDATE LK_ChatMessage SET MediaDLStatus=0 WHERE MediaPath<>'' AND PThreadID IN (SELECT _id FROM LK_ChatThread WHERE ChannelID=?)",
				localChannelId);
	}

	public String getUnreadChatSummary() {
		Cursor c = q("SELECT IFNULL(SUM(UnReadCount), 0), COUNT(*) FROM LK_ChatThread WHERE UnReadCount>0");
		try {
			c.moveToFirst();
			return c.getInt(0) + (c.getInt(0) == 1 ? " new message" : " new messages") + " in " + c.getInt(1)
					+ (c.getInt(1) == 1 ? " chat" : " chats");
		} finally {
			c.close();
		}
	}

	public void saveContact(String did, String name, String number, String photo) {
		upsert("LK_Contact", cv("DID", did, "Name", name, "Number", number, "Photo", photo), "DID=?", did);
	}

	public void updateContact(String did, String name, String number, String photo, int status) {
		upsert("LK_Contact", cv("DID", did, "Name", name, "Number", number, "Photo", photo, "Status", status), "DID=?", did);
	}

	// Bundle keys of a chat message pushed by the server.
	private static final String CHAT_KEYS = "cmct=MessageContentType cmc=MessageContent cmrf=MessageReplyFrom cmrt=MessageReplyText"
			+ " cmrtt=MessageTextType cmrid=MessageReplyId cmfn=MsgFromName cmfp=MsgFromNo cmfu=MsgFromPhoto cmdid=MsgFromDID"
			+ " cmdt=CreatedDate cutp=FromUserType cmuid=MessageUID cms=MediaSize cmst=MediaStreamingType cmurl=MediaURL"
			+ " cmlat=ShareLocationLatitude cmlog=ShareLocationLongitude";

	/**
	 * The local thread of a pushed chat message (ctt 1/2 a kast's, 3/4 a channel's, 5 a private
	 * chat keyed by the other device), created when new; 0 while its kast or channel is not stored.
	 */
	private long chatThreadFor(Bundle b) {
		int type = b.getInt("ctt");
		String threadId = type == 5 ? b.getString("cmdid", "") : b.getString("ctid", "");
		long id = num("SELECT _id FROM LK_ChatThread WHERE ThreadID=?", threadId);
		if (id != 0 || threadId.isEmpty()) return id;
		long kastId = 0, channelId;
		if (type == 1 || type == 2) {
			kastId = getKastId(b.getLong("serverkastid"));
			if (kastId == 0) return 0;
			channelId = num("SELECT ChannelID FROM LK_Kast WHERE _id=?", kastId);
		} else {
			channelId = getLocalChannelId(b.getLong("serverchannelid"));
			if (type != 5 && channelId == 0) return 0;
		}
		ContentValues v = type == 5 ? cv(b, "cmdid=ThreadCreatorDID cmfn=ThreadCreatorName cmfp=ThreadCreatorNo cmfu=ThreadPhotoURL")
				: cv(b, "cmtdid=ThreadCreatorDID cmbc=IsForAllTiers");
		v.put("ThreadID", threadId);
		v.put("ThreadType", type);
		v.put("KastID", kastId);
		v.put("ChannelID", channelId);
		id = db.insert("LK_ChatThread", null, v);
		if (kastId != 0) ex("UPDATE LK_Kast SET LastChatThreadID=? WHERE _id=?", id, kastId);
		return id;
	}

	/**
	 * KAST_CHAT: 1 when it is the server's copy of a message the user sent (now delivered), 2 when a
	 * new message was stored, 0 when its thread's kast or channel is not stored yet.
	 */
	public int saveChatMessage(Bundle b) {
		String uid = b.getString("cmuid", "");
		if (!uid.isEmpty() && has("SELECT 1 FROM LK_ChatMessage WHERE MessageUID=?", uid)) {
			updateChatMessageStatus(uid, 2);
			return 1;
		}
		long thread = chatThreadFor(b);
		if (thread == 0) return 0;
		ContentValues v = cv(b, CHAT_KEYS);
		v.put("PThreadID", thread);
		v.put("ReceivedDate", utcNow());
		v.put("MessageDelveryStatus", 2);
		db.insert("LK_ChatMessage", null, v);
		ex("UPDATE LK_ChatThread SET UnReadCount=UnReadCount+1 WHERE _id=?", thread);
		Cursor t = q("SELECT KastID, ChannelID FROM LK_ChatThread WHERE _id=?", thread);
		try {
			if (t.moveToFirst()) {
				recountChat(t.getLong(0), t.getLong(1));
				ex("UPDATE LK_Channel SET ChatDate=? WHERE _id=?", b.getString("cmdt", utcNow()), t.getLong(1));
			}
		} finally {
			t.close();
		}
		return 2;
	}

	/** After a new message: the sender of a private chat and the thread's state. */
	public void updateChatThread(Bundle b) {
		if (b.getInt("ctt") == 5) {
			update("LK_ChatThread", cv(b, "cmfn=ThreadCreatorName cmfp=ThreadCreatorNo cmfu=ThreadPhotoURL"), "ThreadID=? AND ThreadType=5",
					b.getString("cmdid", ""));
		} else {
			update("LK_ChatThread", cv(b, "cmbc=IsForAllTiers"), "ThreadID=?", b.getString("ctid", ""));
		}
	}

	/** ONE_TO_ONE_CHAT_REQ_STATUS: a private chat asked for (0, 1), accepted (2) or declined (3). */
	public boolean saveChatRequestStatus(Bundle b) {
		String did = b.getString("ctid", "");
		if (did.isEmpty()) return false;
		int status = b.getInt("cmrtp");
		ContentValues v = cv(b, "cmfn=ThreadCreatorName cmfp=ThreadCreatorNo cmfu=ThreadPhotoURL");
		v.put("ThreadID", did);
		v.put("ThreadCreatorDID", did);
		v.put("ThreadType", 5);
		v.put("ChatThreadOneToOneStatus", status);
		long thread = upsert("LK_ChatThread", v, "ThreadType=5 AND ThreadID=?", did);
		int text = status == 2 ? R.string.pvtchatreqaccept
				: status == 3 ? R.string.pvtchatreqnotacepting : R.string.pvtchatreq;
		ContentValues m = cv(b, "cmfn=MsgFromName cmfp=MsgFromNo cmfu=MsgFromPhoto cmdt=CreatedDate cmuid=MessageUID");
		m.put("PThreadID", thread);
		m.put("MessageContent", context.getString(text));
		m.put("MsgFromDID", did);
		m.put("SysMsgType", 3);
		m.put("MediaSize", 1);
		m.put("ReceivedDate", utcNow());
		db.insert("LK_ChatMessage", null, m);
		ex("UPDATE LK_ChatThread SET UnReadCount=UnReadCount+1 WHERE _id=?", thread);
		return true;
	}

	/** OTO_RECEIPT: the message was read; returns the ThreadID of its thread ("" when unknown). */
	public String saveChatReceipt(Bundle b) {
		String uid = b.getString("cmuid", "");
		updateChatMessageStatus(uid, 4);
		return text("SELECT t.ThreadID FROM LK_ChatMessage m JOIN LK_ChatThread t ON t._id = m.PThreadID WHERE m.MessageUID=?", uid);
	}

	/**
	 * KAST_CHAT_MEMBER_UPDATE: 1 when it acknowledges a message the user sent, 2 when a member
	 * joined or left (a system line is stored), 0 when the thread is unknown.
	 */
	public int updateChatMembers(Bundle b) {
		String uid = b.getString("cmuid", "");
		if (!uid.isEmpty() && has("SELECT 1 FROM LK_ChatMessage WHERE MessageUID=? AND IsMyMsg=1", uid)) {
			updateChatMessageStatus(uid, 1);
			return 1;
		}
		long thread = num("SELECT _id FROM LK_ChatThread WHERE ThreadID=?", b.getString("ctid", ""));
		if (thread == 0) return 0;
		saveMember(b);
		if (uid.isEmpty() || has("SELECT 1 FROM LK_ChatMessage WHERE MessageUID=?", uid)) return 1;
		ContentValues m = cv(b, "cmc=MessageContent cmfn=MsgFromName cmfp=MsgFromNo cmdid=MsgFromDID cmdt=CreatedDate cmuid=MessageUID");
		if (!m.containsKey("MessageContent")) m.put("MessageContent", b.getString("cmfn", ""));
		m.put("PThreadID", thread);
		m.put("SysMsgType", 1);
		m.put("ReceivedDate", utcNow());
		db.insert("LK_ChatMessage", null, m);
		return 2;
	}

	private void saveMember(Bundle b) {
		String thread = b.getString("ctid", ""), did = b.getString("cmdid", b.getString("deviceid", ""));
		ContentValues v = cv(b, "cmfn=Name cmfp=Number cmfu=Photo status=Status");
		v.put("ThreadID", thread);
		v.put("DID", did);
		upsert("LK_ChatMember", v, "ThreadID=? AND DID=?", thread, did);
	}

	public void saveInitialChatMembers(Bundle b) { saveMember(b); }

	/** KAST_CHAT_ACK: the server has the message. */
	public void saveChatAck(Bundle b) {
		updateChatMessageStatus(b.getString("cmuid", ""), b.getInt("status", 1));
	}

	/** KAST_CHAT_STATUS_UPDATE: a kast's chat opened or closed (0). */
	public void updateChatStatus(Bundle b) {
		update("LK_Kast", cv(b, "status=KastChatStatus"), "KastServerID=?", b.getLong("serverkastid"));
	}

	public void saveChatDeviceDetails(Bundle b) {
		String did = b.getString("cmdid", b.getString("deviceid", ""));
		if (did.isEmpty()) return;
		ContentValues v = cv(b, "cmfn=Name cmfp=Number cmfu=Photo");
		v.put("DID", did);
		upsert("LK_Contact", v, "DID=?", did);
	}

	/** CHAT_DELETE: the message was deleted for everyone (cdt how, cdb by whom). */
	public void deleteChatMessage(Bundle b, String messageUid) {
		ex("UPDATE LK_ChatMessage SET ChatDeleteType=?, ChatDeleteBy=?, MessageContent='', MediaPath='', MediaURL='' WHERE MessageUID=?",
				b.getInt("cdt", 1), b.getString("cdb", ""), messageUid);
	}

	// ---------------------------------------------------------------- forms, drafts, surveys

	private final Row<ChannelItem> formRow = new Row<ChannelItem>() {
		@Override
		public ChannelItem read(Cursor c) {
			ChannelItem item = new ChannelItem(c.getLong(c.getColumnIndex("_id")), c.getLong(c.getColumnIndex("FormID")),
					c.getLong(c.getColumnIndex("ChannelServerID")), c.getString(c.getColumnIndex("HtmlDataBody")),
					c.getString(c.getColumnIndex("ViewHtmlDataBody")), c.getString(c.getColumnIndex("XmlDataField")),
					c.getString(c.getColumnIndex("FormThumbnail")), c.getString(c.getColumnIndex("FormName")),
					c.getInt(c.getColumnIndex("FieldDownloadStatus")), c.getInt(c.getColumnIndex("BodyDownloadStatus")),
					c.getInt(c.getColumnIndex("ViewBodyDownloadStatus")));
			item.channelName = c.getString(c.getColumnIndex("ChannelName"));
			return item;
		}
	};

	private static final String FORM_ROWS = "SELECT f.*, IFNULL(c.ChannelName, '') ChannelName FROM LK_Form f"
			+ " LEFT JOIN LK_Channel c ON c.ChannelServerID = f.ChannelServerID";

	/** The stored definition of a form (by its server id). */
	public Cursor getForm(long formId) {
		return q("SELECT * FROM LK_Form WHERE FormID=?", formId);
	}

	public Cursor getFormById(long formId) { return getForm(formId); }
	public Cursor getFormDefinition(long formId) { return getForm(formId); }

	/** A channel's form (by its server id), or null when it is not stored. */
	public ChannelItem getForm(long formId, long serverChannelId) {
		ArrayList<ChannelItem> list = rows(q(FORM_ROWS + " WHERE f.FormID=? AND f.ChannelServerID=?", formId, serverChannelId), formRow);
		return list.isEmpty() ? null : list.get(0);
	}

	public ChannelItem findForm(long formId, long serverChannelId) { return getForm(formId, serverChannelId); }
	public ChannelItem getFormItem(long formId, long serverChannelId) { return getForm(formId, serverChannelId); }

	/** The server id of the form with this code (or name); 0 when unknown. */
	public long getFormId(String formCode) {
		return num("SELECT FormID FROM LK_Form WHERE FormCode=? OR FormName=? ORDER BY FormCode=? DESC", formCode, formCode, formCode);
	}

	public long findFormId(String formCode) { return getFormId(formCode); }

	public ArrayList<ChannelItem> getForms(long serverChannelId) {
		return rows(q(FORM_ROWS + " WHERE f.ChannelServerID=? ORDER BY f.FormName", serverChannelId), formRow);
	}

	public ArrayList<ChannelItem> getFormItems(long serverChannelId) { return getForms(serverChannelId); }

	public int getFormCount(long serverChannelId) {
		return (int) num("SELECT COUNT(*) FROM LK_Form WHERE ChannelServerID=?", serverChannelId);
	}

	/** Forms can be submitted to a channel the user is an approved subscriber of. */
	public boolean canSubmitForm(long serverChannelId) {
		return has("SELECT 1 FROM LK_Channel WHERE ChannelServerID=? AND IsSubscribed=1 AND SubscApprovalStatus=1", serverChannelId);
	}

	public boolean canSubmitForms(long serverChannelId) { return canSubmitForm(serverChannelId); }

	/** A form mapped to app roles is open to the selected role only; others are open to all. */
	public boolean hasFormAccess(long serverChannelId, long formItemId) {
		long formId = num("SELECT FormID FROM LK_Form WHERE _id=? AND ChannelServerID=?", formItemId, serverChannelId);
		return !has("SELECT 1 FROM LK_Role WHERE FormID=?", formId)
				|| has("SELECT 1 FROM LK_Role WHERE FormID=? AND RoleID=?", formId, intSetting("selectedrole"));
	}

	/** Makes sure the intro form has a row whose parts the form loader then fetches. */
	public void checkIntroForm(long introFormId) {
		if (introFormId != 0 && !has("SELECT 1 FROM LK_Form WHERE FormID=?", introFormId)) {
			db.insert("LK_Form", null, cv("FormID", introFormId, "ChannelServerID", 0));
		}
	}

	public boolean hasSavedForm(long kastServerId, long serverChannelId, long formId) {
		return has("SELECT 1 FROM LK_FormDraft WHERE KastServerID=? AND ChannelServerID=? AND FormID=?", kastServerId, serverChannelId, formId);
	}

	/** Same as hasSavedForm, named as the form view asks for its stored entries. */
	public boolean getFormEntries(long kastServerId, long serverChannelId, long formId) { return hasSavedForm(kastServerId, serverChannelId, formId); }

	public String getSavedFormTemplate(long kastServerId, long serverChannelId, long formId) {
		return text("SELECT FieldXml FROM LK_FormDraft WHERE KastServerID=? AND ChannelServerID=? AND FormID=?", kastServerId, serverChannelId, formId);
	}

	/** Keeps a kast's filled-in form: a draft, or (draft false) the submitted copy. */
	public void saveFormDraft(long kastId, String fieldXml, boolean draft) {
		Cursor c = q("SELECT KastServerID, KastsChannelServerID, ServerFromId FROM LK_Kast WHERE _id=?", kastId);
		try {
			if (!c.moveToFirst()) return;
			upsert("LK_FormDraft", cv("KastID", kastId, "KastServerID", c.getLong(0), "ChannelServerID", c.getLong(1), "FormID", c.getLong(2),
					"FieldXml", fieldXml, "IsDraft", draft ? 1 : 0), "KastID=?", kastId);
		} finally {
			c.close();
		}
	}

	/** A survey kast's state, or null when the kast is not stored. */
	public ChannelState getSurveyState(long kastServerId, long serverChannelId) {
		Cursor c = q("SELECT SurveyID, HasExpiry, ExpiryDate, IsPollClosed, SubmitStatus, _id FROM LK_Kast WHERE KastServerID=?"
				+ " AND KastsChannelServerID=?", kastServerId, serverChannelId);
		try {
			if (!c.moveToFirst()) return null;
			ChannelState s = new ChannelState();
			s.surveyId = c.getLong(0);
			s.hasExpiry = c.getInt(1) == 1;
			s.closedOn = c.getString(2);
			s.closed = c.getInt(3) == 1 || (s.hasExpiry && !s.closedOn.isEmpty() && s.closedOn.compareTo(utcNow()) < 0);
			s.submitted = c.getInt(4) == 4 || has("SELECT 1 FROM LK_FormDraft WHERE KastID=? AND IsDraft=0", c.getLong(5));
			return s;
		} finally {
			c.close();
		}
	}

	// Bundle keys of FORM_MASTER.
	private static final String FORM_KEYS = "formid=FormID serverchannelid=ChannelServerID formname=FormName formthumbnail=FormThumbnail"
			+ " formhtml=HtmlDataBody viewhtml=ViewHtmlDataBody formfieldsxml=XmlDataField version=Version editor=Editor"
			+ " editortype=EditorType formmode=FormMode sortablefields=SortableFields sortablealias=SortableAlias"
			+ " defaultsortable=DefaultSortable isavailable=IsAvailable srvcode=FormCode";

	/**
	 * FORM_MASTER: a form of a channel. Its html, view and field parts arrive as addresses; a new
	 * version marks them not downloaded (0) so that the form loader fetches them again.
	 */
	public boolean saveFormMaster(Bundle b) {
		long formId = b.getLong("formid");
		if (formId == 0) return false;
		ContentValues v = cv(b, FORM_KEYS);
		if (!has("SELECT 1 FROM LK_Form WHERE FormID=? AND Version=?", formId, b.getString("version", ""))) {
			v.put("FieldDownloadStatus", 0);
			v.put("BodyDownloadStatus", 0);
			v.put("ViewBodyDownloadStatus", 0);
		}
		upsert("LK_Form", v, "FormID=?", formId);
		if (b.containsKey("summaryfields")) {
			ex("DELETE FROM LK_SummaryField WHERE FormID=?", formId);
			for (String name : split(b.getString("summaryfields"))) db.insert("LK_SummaryField", null, cv("FormID", formId, "SummaryFieldName", name));
		}
		saveSortFields(b);
		return true;
	}

	/** sortablefields with their display names in sortablealias (comma lists), defaultsortable marked. */
	private void saveSortFields(Bundle b) {
		if (!b.containsKey("sortablefields")) return;
		long channel = b.getLong("serverchannelid");
		String[] names = split(b.getString("sortablefields")), alias = split(b.getString("sortablealias"));
		ex("DELETE FROM LK_SortField WHERE ChannelServerID=?", channel);
		for (int i = 0; i < names.length; i++) {
			db.insert("LK_SortField", null, cv("ChannelServerID", channel, "SortFieldName", names[i], "SortFieldDisplayText",
					i < alias.length ? alias[i] : names[i], "isDefault", names[i].equals(b.getString("defaultsortable")) ? 1 : 0));
		}
	}

	/** Deletes the submissions of a channel that were never sent. */
	public void deleteDrafts(long localChannelId) {
		ex("DELETE FROM LK_FormDraft WHERE IsDraft=1 AND ChannelServerID=(SELECT ChannelServerID FROM LK_Channel WHERE _id=?)", localChannelId);
		ex("DELETE FROM LK_Kast WHERE ChannelID=? AND IsLocal=1 AND SubmitStatus<>4", localChannelId);
	}

	/** Deletes the downloaded media files of a channel's kasts. */
	public void deleteMedia(long localChannelId) {
		Cursor c = getChannelMedia(localChannelId);
		try {
			while (c.moveToNext()) new File(context.getFilesDir() + "/LK/" + localChannelId + "/" + c.getString(1)).delete();
		} finally {
			c.close();
		}
		ex("UPDATE LK_Kast SET MediaPath='', IsMediaDownloading=0 WHERE ChannelID=?", localChannelId);
		ex("DELETE FROM LK_Media WHERE ChannelID=?", localChannelId);
	}

	/** The value picked for a slot. */
	public void saveSelection(String value, Object slotId) {
		setSetting("selection." + slotId, value);
	}

	// ---------------------------------------------------------------- app roles

	/** APP_ROLES: which forms each role uses ({roleid, formid}). */
	public void saveRoleFormMapping(JSONArray mapping) {
		ex("DELETE FROM LK_Role WHERE FormID<>0");
		for (int i = 0; i < mapping.length(); i++) {
			JSONObject o = mapping.optJSONObject(i);
			if (o != null) db.insert("LK_Role", null, cv("RoleID", o.optLong("roleid"), "FormID", o.optLong("formid"),
					"Name", o.optString("rolename", o.optString("name"))));
		}
	}

	/** APP_ROLES: the roles with their category ({roleid, catid, rolename}). */
	public void saveRoleCategories(JSONArray roles) {
		ex("DELETE FROM LK_Role WHERE FormID=0");
		for (int i = 0; i < roles.length(); i++) {
			JSONObject o = roles.optJSONObject(i);
			if (o != null) db.insert("LK_Role", null, cv("RoleID", o.optLong("roleid"), "CategoryID", o.optLong("catid", o.optLong("categoryid")),
					"Name", o.optString("rolename", o.optString("name"))));
		}
	}

	public void updateRoleForm(Bundle b) {
		long role = b.getLong("roleid"), form = b.getLong("formid");
		upsert("LK_Role", cv("RoleID", role, "FormID", form), "RoleID=? AND FormID=?", role, form);
	}

	/** One entry per role, with the form it asks for (0 when none). */
	public ArrayList<AppRole> getAppRoles() {
		return rows(q("SELECT RoleID, MAX(FormID), MAX(Name) FROM LK_Role WHERE RoleID<>0 GROUP BY RoleID ORDER BY RoleID"), new Row<AppRole>() {
			@Override
			public AppRole read(Cursor c) {
				AppRole role = new AppRole();
				role.id = c.getLong(0);
				role.formId = c.getLong(1);
				role.name = c.getString(2);
				return role;
			}
		});
	}

	public void saveSelectedRole(long roleId) {
		setSetting("selectedrole", roleId);
		ex("UPDATE LK_Role SET IsSelected=(RoleID=?)", roleId);
	}

	public void updateRole(Bundle b) {
		saveSelectedRole(b.getLong("roleid"));
	}

	/** JS_SCRIPT_UPDATE: true (and the new script remembered) when its version is newer than the stored one. */
	public boolean needsScriptUpdate(String url, String version, int force) {
		double stored, offered;
		try {
			stored = setting("js.version").isEmpty() ? -1 : Double.parseDouble(setting("js.version"));
			offered = Double.parseDouble(version);
		} catch (Exception e) {
			return false;
		}
		if (force == 0 && offered <= stored && url.equals(setting("js.url"))) return false;
		setSetting("js.url", url);
		setSetting("js.version", version);
		return true;
	}

	// ---------------------------------------------------------------- shopping bag and payments

	/** The open bag holds one currency: a line in another gives 0; one in its currency adds to its total. */
	public long insertShoppingBag(Bundle bag) {
		long open = num("SELECT _id FROM LK_ShoppingBag ORDER BY _id DESC LIMIT 1");
		if (open != 0) {
			if (!text("SELECT AmountCurrency FROM LK_ShoppingBag WHERE _id=?", open).equals(bag.getString("currency", ""))) return 0;
			ex("UPDATE LK_ShoppingBag SET Amount=CAST(Amount AS REAL)+? WHERE _id=?", Double.parseDouble(bag.getString("amount", "0")), open);
			return open;
		}
		return db.insert("LK_ShoppingBag", null, cv(bag, "kastServerId=KastServerID channelServerId=ChannelServerID"
				+ " formServerId=FormServerID formXMLData=FormXMLData amount=Amount currency=AmountCurrency"));
	}

	public long addShoppingBag(Bundle bag) { return insertShoppingBag(bag); }

	public void insertShoppingBagItem(Bundle item) {
		db.insert("LK_ShoppingBagItem", null, cv(item, "shoppingbagid=ShoppingBagID itemcode=ItemCode itemdesc=ItemDesc quantity=Quantity"
				+ " amount=Amount currency=AmountCurrency"));
	}

	public void insertCartItem(Bundle item) { insertShoppingBagItem(item); }
	public void addShoppingBagItem(Bundle item) { insertShoppingBagItem(item); }

	/** A payment, kept by its transaction id (lkTransId). */
	public void insertPayment(Bundle p) {
		upsert("LK_Payment", cv(p, "kastServerId=KastServerID channelServerId=ChannelServerID formServerId=FormServerID"
				+ " formXMLData=FormXMLData lkTransId=LKTransID gwTransId=GWTransID paymentStatus=PaymentStatus"
				+ " formSubmitStatus=FormSubmitStatus amount=Amount currency=AmountCurrency paymentType=PaymentType"
				+ " itemJsonArray=ItemJson"), "LKTransID=?", p.getString("lkTransId", ""));
	}

	public void saveBundle(Bundle p) { insertPayment(p); }

	public Cursor getPaymentRecord(long kastServerId, long serverChannelId, long formId) {
		return q("SELECT * FROM LK_Payment WHERE KastServerID=? AND ChannelServerID=? AND FormServerID=? ORDER BY _id DESC",
				kastServerId, serverChannelId, formId);
	}

	/** The payment with this transaction id. */
	public Cursor getPayment(String transactionId) {
		return q("SELECT * FROM LK_Payment WHERE LKTransID=?", transactionId);
	}

	public void updatePaymentStatus(String transactionId, int status) {
		ex("UPDATE LK_Payment SET PaymentStatus=? WHERE LKTransID=?", status, transactionId);
	}

	/** PAYMENT_STATUS: the gateway's transaction id and message. */
	public void savePaymentStatus(Bundle b) {
		update("LK_Payment", cv(b, "gtxnid=GWTransID txmessage=TxMessage"), "LKTransID=?", b.getString("txnid", ""));
	}

	public void savePaymentSettings(Bundle b) {
		saveSettings("payment.", b);
	}

	// ---------------------------------------------------------------- action queue

	/** Queues a user action for the server: actioncode, actiontid (its subject), actionttype. */
	public void insertAction(Bundle a) {
		ContentValues v = cv(a, "actioncode=ActionCode actiontid=ActionTID actionttype=ActionTType");
		v.put("CreatedOn", System.currentTimeMillis());
		db.insert("LK_Action", null, v);
	}

	public void addAction(Bundle a) { insertAction(a); }
	public void logAction(Bundle a) { insertAction(a); }
	public void logUserAction(Bundle a) { insertAction(a); }
	public void executeAction(Bundle a) { insertAction(a); }

	/** After sign-in everything queued goes out again: actions unsent, outgoing messages pending. */
	public void sync() {
		ex("UPDATE LK_Action SET IsSent=0");
		resetPendingMessages();
	}

	public void refresh() { sync(); }

	// ---------------------------------------------------------------- cabinet

	// Folders and files (kasts) of a cabinet folder, in the columns of a cabinet item.
	private static final String FOLDER_ITEMS = "SELECT * FROM (SELECT serverId, ParentId, ItemName, 0 ItemType, HasChild, IsRestricted,"
			+ " HasFolderIcon, defaultState, LastUpdatedOn, FolderIconUrl, FolderIconUrlLocal FROM LK_Folder WHERE ChannelServerID=? AND ParentId=?"
			+ " UNION ALL SELECT KastServerID, FolderID, Title, 1, 0, 0, 0, 0, CASE WHEN KastUpdatedOn<>'' THEN KastUpdatedOn ELSE CreatedOn END,"
			+ " '', '' FROM LK_Kast WHERE KastsChannelServerID=? AND FolderID=? AND IsDeleted=0)";

	/** A folder's items, folders first, by name (sortOrder 1 ascending, else descending). */
	public Cursor getFolderItems(long serverChannelId, long parentId, int sortOrder) {
		return q(FOLDER_ITEMS + " ORDER BY ItemType, ItemName COLLATE NOCASE" + (sortOrder == 1 ? "" : " DESC"),
				serverChannelId, parentId, serverChannelId, parentId);
	}

	/** The same, by last update. */
	public Cursor getFolderItemsSorted(long serverChannelId, long parentId, int sortOrder) {
		return q(FOLDER_ITEMS + " ORDER BY ItemType, LastUpdatedOn" + (sortOrder == 1 ? "" : " DESC"), serverChannelId, parentId,
				serverChannelId, parentId);
	}

	/** A cabinet file's kast row, on its first row. */
	public Cursor getCabinetItemCursor(Long serverKastId) {
		return atFirst(q("SELECT * FROM LK_Kast WHERE KastServerID=?", serverKastId));
	}

	public void saveFolder(long folderId, long parentId, int restricted, long serverChannelId, String name, String updatedOn, int hasChild,
						   String iconUrl, int defaultState) {
		upsert("LK_Folder", cv("serverId", folderId, "ParentId", parentId, "IsRestricted", restricted, "ChannelServerID", serverChannelId,
				"ItemName", name, "LastUpdatedOn", updatedOn, "HasChild", hasChild, "FolderIconUrl", iconUrl,
				"HasFolderIcon", iconUrl != null && !iconUrl.isEmpty() ? 1 : 0, "defaultState", defaultState),
				"ChannelServerID=? AND serverId=?", serverChannelId, folderId);
	}

	/** Deletes a folder with its subfolders; the files in them are marked deleted. */
	public void deleteFolder(long serverChannelId, long folderId) {
		ArrayList<Long> todo = new ArrayList<Long>();
		todo.add(folderId);
		while (!todo.isEmpty()) {
			long id = todo.remove(0);
			Cursor c = q("SELECT serverId FROM LK_Folder WHERE ChannelServerID=? AND ParentId=?", serverChannelId, id);
			while (c.moveToNext()) todo.add(c.getLong(0));
			c.close();
			ex("UPDATE LK_Kast SET IsDeleted=1 WHERE KastsChannelServerID=? AND FolderID=?", serverChannelId, id);
			ex("DELETE FROM LK_Folder WHERE ChannelServerID=? AND serverId=?", serverChannelId, id);
		}
	}

	public void setCabinetSyncTime(long serverChannelId, long millis) {
		ex("UPDATE LK_Channel SET CabinetSyncTime=? WHERE ChannelServerID=?", millis, serverChannelId);
	}

	/** SYNC_AVAILABLE: the server has the channel's requested sync ready (state 2, or the one it sends). */
	public void setSyncAvailable(Bundle b) {
		long channel = b.getLong("serverchannelid"), request = b.getLong("requestid");
		upsert("LK_SyncRequest", cv("ChannelServerID", channel, "RequestID", request, "State", b.getInt("status", 2)),
				"ChannelServerID=? AND RequestID=?", channel, request);
	}

	/** The state of the channel's latest sync request (0 none, 1 started, 2 ready, 4 interrupted). */
	public int getSyncState(long serverChannelId) {
		return (int) num("SELECT State FROM LK_SyncRequest WHERE ChannelServerID=? ORDER BY _id DESC LIMIT 1", serverChannelId);
	}

	public int getBulkSyncStatus(long serverChannelId, long requestId) {
		return (int) num("SELECT State FROM LK_SyncRequest WHERE ChannelServerID=? AND RequestID=?", serverChannelId, requestId);
	}

	public void clearSyncState(long serverChannelId) {
		ex("DELETE FROM LK_SyncRequest WHERE ChannelServerID=?", serverChannelId);
	}

	/** A new sync request for the channel's cabinet; returns its id (also its request id). */
	public long createSyncRequest(long serverChannelId, int syncType, int syncMode) {
		long id = db.insert("LK_SyncRequest", null, cv("ChannelServerID", serverChannelId, "SyncType", syncType, "SyncMode", syncMode));
		ex("UPDATE LK_SyncRequest SET RequestID=? WHERE _id=?", id, id);
		return id;
	}

	/** Marks the request started and sends it to the server (mtype 81), which answers SYNC_AVAILABLE with its request id. */
	public void startSync(long serverChannelId, long syncId) {
		ex("UPDATE LK_SyncRequest SET State=1 WHERE _id=? AND ChannelServerID=?", syncId, serverChannelId);
		NetworkChecker session = AppCore.AppState.session;
		session.sendMessage("<lkkast><mtype>81</mtype><deviceid>" + session.deviceId + "</deviceid><channelid>" + serverChannelId
				+ "</channelid><requestid>" + syncId + "</requestid></lkkast>", 81, "SYNC" + syncId, true, "");
	}

	/** DIR_ADV_PROPERTIES: a directory channel's sort fields and other properties. */
	public void saveDirectoryProperties(Bundle b) {
		update("LK_Channel", cv(b, "forXml=Properties dirtype=ChannelDirectoryType sortby=SortOrder"), "ChannelServerID=?",
				b.getLong("serverchannelid"));
		saveSortFields(b);
	}

	private final Row<ChannelRecord> recordRow = new Row<ChannelRecord>() {
		@Override
		public ChannelRecord read(Cursor c) {
			ChannelRecord r = new ChannelRecord();
			r.kastId = c.getInt(c.getColumnIndex("KastID"));
			r.id = r.kastId;
			r.type = c.getInt(c.getColumnIndex("URLType"));
			r.url = c.getString(c.getColumnIndex("URL"));
			r.mediaPath = c.getString(c.getColumnIndex("MediaPath"));
			r.previewPath = c.getString(c.getColumnIndex("PreviewPath"));
			r.title = c.getString(c.getColumnIndex("Title"));
			r.channelName = c.getString(c.getColumnIndex("ChannelName"));
			r.mediaSize = c.getInt(c.getColumnIndex("MediaSize"));
			r.fileSize = r.mediaSize;
			r.duration = c.getLong(c.getColumnIndex("MediaDuration"));
			r.downloadStatus = c.getInt(c.getColumnIndex("DownloadStatus"));
			r.downloaded = !r.mediaPath.isEmpty();
			r.channelServerId = c.getLong(c.getColumnIndex("ChannelServerID"));
			r.kastServerId = c.getLong(c.getColumnIndex("KastServerID"));
			r.formId = c.getLong(c.getColumnIndex("FormID"));
			long channel = c.getLong(c.getColumnIndex("ChannelID"));
			r.filePath = r.mediaPath.isEmpty() ? "" : context.getFilesDir() + "/LK/" + channel + "/" + r.mediaPath;
			r.recordType = ChannelRecord.MediaType.KAST_MEDIA;
			return r;
		}
	};

	/** The media of a channel's kasts whose URL type is in the comma list (such as "1,2,3,4,7,8,9"). */
	public ArrayList<ChannelRecord> getChannelRecords(long localChannelId, String typeList, boolean refresh) {
		String[] types = split(typeList);
		if (types.length == 0) return new ArrayList<ChannelRecord>();
		return rows(q("SELECT k._id KastID, k.ChannelID, k.KastsChannelServerID ChannelServerID, k.KastServerID, k.URLType, k.URL,"
				+ " k.MediaPath, k.PreviewPath, k.Title, IFNULL(c.ChannelName, '') ChannelName, k.MediaSize, k.MediaDuration,"
				+ " k.IsMediaDownloading DownloadStatus, k.ServerFromId FormID FROM LK_Kast k LEFT JOIN LK_Channel c ON c._id = k.ChannelID"
				+ " WHERE k.ChannelID=? AND k.IsDeleted=0 AND k.URL<>'' AND k.URLType IN (" + marks(types) + ") ORDER BY k._id DESC",
				concat(new Object[]{localChannelId}, (Object[]) types)), recordRow);
	}

	/** The gallery's records of a channel (by local id, or all of the server channel). */
	public ArrayList<ChannelRecord> getRecordsForChannel(long serverChannelId, long localChannelId, int channelType) {
		return rows(q("SELECT * FROM LK_Media WHERE ChannelID=? ORDER BY KastID DESC", localChannelId), recordRow);
	}

	public ArrayList<ChannelRecord> getRecordsForServerChannel(long serverChannelId, int channelType) {
		return rows(q("SELECT * FROM LK_Media WHERE ChannelServerID=? ORDER BY KastID DESC", serverChannelId), recordRow);
	}

	/** Keeps the records for the gallery, one per kast. */
	public void saveChannelRecords(ChannelRecord[] records) {
		for (ChannelRecord r : records) {
			long channel = num("SELECT ChannelID FROM LK_Kast WHERE _id=?", r.kastId);
			upsert("LK_Media", cv("KastID", r.kastId, "ChannelID", channel, "ChannelServerID", r.channelServerId, "KastServerID", r.kastServerId,
					"URLType", r.type, "URL", r.url, "MediaPath", r.mediaPath, "PreviewPath", r.previewPath, "Title", r.title,
					"ChannelName", r.channelName, "MediaSize", r.mediaSize, "MediaDuration", r.duration, "DownloadStatus", r.downloadStatus,
					"FormID", r.formId), "KastID=?", r.kastId);
		}
	}

	/** Removes records from the gallery with their files. */
	public void deleteRecords(ChannelRecord[] records) {
		for (ChannelRecord r : records) {
			if (r.filePath != null && !r.filePath.isEmpty()) new File(r.filePath).delete();
			ex("DELETE FROM LK_Media WHERE KastID=?", r.kastId);
			ex("UPDATE LK_Kast SET MediaPath='', IsMediaDownloading=0 WHERE _id=?", r.kastId);
		}
	}

	/** Deletes the downloaded files of these records; their kasts keep only the remote media. */
	public void deleteChannelMedia(ChannelRecord[] records) {
		for (ChannelRecord r : records) {
			if (r.previewPath != null && !r.previewPath.isEmpty() && r.filePath != null && !r.filePath.isEmpty()) {
				new File(new File(r.filePath).getParentFile(), r.previewPath).delete();
			}
		}
		deleteRecords(records);
	}

	// ---------------------------------------------------------------- XMPP inbox and outbox

	/** Keeps a message to send (Status 0 = pending) until the connection takes it. Returns its row id. */
	public long savePendingMessage(String toJid, String content, int ackType, String uid, String extraInfo) {
		return db.insert("LK_Outbox", null, cv("ToJID", toJid, "Content", content, "AckType", ackType, "UID", uid, "ExtraInfo", extraInfo,
				"Status", 0));
	}

	/** The messages still to send, oldest first: _id, ToJID, Content, AckType, UID, ExtraInfo. */
	public Cursor getPendingMessages() {
		return q("SELECT _id, ToJID, Content, AckType, UID, ExtraInfo FROM LK_Outbox WHERE Status=0 ORDER BY _id");
	}

	/** The connection took the message: it is no longer pending (clearSentMessages then drops it). */
	public void deletePendingMessage(long id) {
		ex("UPDATE LK_Outbox SET Status=1 WHERE _id=?", id);
	}

	public void clearSentMessages() {
		ex("DELETE FROM LK_Outbox WHERE Status=1");
	}

	/** On (re)connecting, a message whose sending was cut short is pending again. */
	public void resetPendingMessages() {
		ex("UPDATE LK_Outbox SET Status=0 WHERE Status=1");
	}

	/** Drops an outgoing message by its uid (its chat message was deleted, or the server acknowledged it). */
	public void deleteOutboxMessage(String uid) {
		ex("DELETE FROM LK_Outbox WHERE UID=?", uid);
	}

	/** Keeps a received message until it is processed; processMessage gets this id and deletes it. */
	public long saveReceivedMessage(String xml) {
		return db.insert("LK_Inbox", null, cv("Content", xml, "ReceivedOn", System.currentTimeMillis()));
	}

	public void deleteReceivedMessage(long id) {
		ex("DELETE FROM LK_Inbox WHERE _id=?", id);
	}

	/** A message that needs a channel (type 1, 5, 6) or kast (3) not stored yet, kept to replay later. */
	public void saveDeferredMessage(long refId, int type, String rawXml, String uid) {
		upsert("LK_Deferred", cv("RefID", refId, "MsgType", type, "Content", rawXml, "UID", uid), "RefID=? AND MsgType=? AND UID=?",
				refId, type, uid);
	}

	/** ENC_SETTINGS: the key (enckey) and method of a key id, for decrypting messages. */
	public boolean saveEncryptionSettings(Bundle b) {
		long keyId = b.getLong("keyid");
		if (keyId == 0 || !b.containsKey("enckey")) return false;
		setSetting("enc." + keyId + ".key", b.getString("enckey"));
		setSetting("enc." + keyId + ".method", b.getString("method", ""));
		return true;
	}

	public void setEncryptionKeyId(long keyId) {
		setSetting("enc.keyid", keyId);
	}

	// ---------------------------------------------------------------- device, profile, app settings

	/** A stored device/app setting ("" when not set). Written by the save methods of the server's messages. */
	public String getSetting(String name) { return setting(name); }

	public void saveUser(String name, String mobile, String countryCode, String firstName, String lastName) {
		setSetting("user.name", name);
		setSetting("user.mobile", mobile);
		setSetting("user.countrycode", countryCode);
		setSetting("user.firstname", firstName);
		setSetting("user.lastname", lastName);
	}

	public void saveProfile(String userId, String mobile, String countryCode, String userName, String email) {
		setSetting("profile.userid", userId);
		setSetting("profile.mobile", mobile);
		setSetting("profile.countrycode", countryCode);
		setSetting("profile.username", userName);
		setSetting("profile.email", email);
	}

	public void saveExtraFields(ArrayList<ExtraProfileField> fields) {
		ex("DELETE FROM LK_ExtraField");
		for (ExtraProfileField f : fields) db.insert("LK_ExtraField", null, cv("FieldID", f.fieldId, "Label", f.label));
	}

	public ArrayList<ExtraProfileField> loadExtraFields() {
		return rows(q("SELECT FieldID, Label FROM LK_ExtraField ORDER BY _id"), new Row<ExtraProfileField>() {
			@Override
			public ExtraProfileField read(Cursor c) {
				ExtraProfileField f = new ExtraProfileField();
				f.fieldId = c.getLong(0);
				f.label = c.getString(1);
				return f;
			}
		});
	}

	/** DEVICE_PROFILE_CUSTOM_FIELD: the extra profile fields ({fieldid, label}). */
	public void saveProfileCustomFields(JSONArray fields) {
		ArrayList<ExtraProfileField> list = new ArrayList<ExtraProfileField>();
		for (int i = 0; i < fields.length(); i++) {
			JSONObject o = fields.optJSONObject(i);
			if (o == null) continue;
			ExtraProfileField f = new ExtraProfileField();
			f.fieldId = o.optLong("fieldid", o.optLong("id"));
			f.label = o.optString("label", o.optString("fieldname"));
			list.add(f);
		}
		saveExtraFields(list);
	}

	/** SYS_FIELD_UPDATE and SYS_FIELDCHANGE: a system field's value (fieldname, fieldvalue). */
	public void updateSystemFields(Bundle b) {
		if (b.containsKey("fieldname")) setSetting("sys." + b.getString("fieldname"), b.getString("fieldvalue", ""));
	}

	public void saveSystemFieldChange(Bundle b) { updateSystemFields(b); }

	/** Writes the server's photo to path: Base64 data is decoded, an address is downloaded. */
	public void saveImage(final String data, final String path) {
		if (data == null || data.isEmpty()) return;
		new File(path).getParentFile().mkdirs();
		if (data.startsWith("http")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream in = new URL(data).openStream();
						writeFile(path, in);
					} catch (Exception e) {
					}
				}
			}).start();
		} else {
			try {
				writeFile(path, new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
			} catch (Exception e) {
			}
		}
	}

	private static void writeFile(String path, InputStream in) throws IOException {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public void downloadToFile(String data, String path) { saveImage(data, path); }

	public void saveLocation(String latitude, String longitude) {
		setSetting("location.latitude", latitude);
		setSetting("location.longitude", longitude);
	}

	/** Tracking is on while a subscribed channel needs the location and the user agreed to share it. */
	public boolean isLocationEnabled() {
		return has("SELECT 1 FROM LK_Channel WHERE IsSubscribed=1 AND isLocationReq=1 AND IsAgreedToShareLocation=1");
	}

	public boolean isLocationTrackingEnabled() { return isLocationEnabled(); }
	public boolean isLocationTrackingOn() { return isLocationEnabled(); }
	public boolean isTrackingEnabled() { return isLocationEnabled(); }

	public void saveIntroState(int seen) {
		setSetting("introseen", seen);
	}

	public void setIntroSeen(int seen) { saveIntroState(seen); }

	public String getPushToken() {
		return setting("pushtoken");
	}

	public String getStoredToken() { return getPushToken(); }

	/** MIN_VERSION_SUPPORTED: minversion, currentversion, appupdatetype, appupgradeurl, verexpdate. */
	public void saveMinimumVersion(Bundle b) {
		saveSettings("version.", b);
	}

	public void saveVersionUpgradeInfo(Bundle b) {
		saveSettings("version.", b);
	}

	/** DEVICE_BLOCK: the device's status and the reason shown to the user. */
	public void saveDeviceBlock(Bundle b) {
		saveSettings("deviceblock.", b);
	}

	/** MULTIPLE_DEVICE_BLOCK: the user's data leaves this device. */
	public void clearUserData() {
		for (String spec : SCHEMA) ex("DELETE FROM " + spec.substring(0, spec.indexOf(' ')));
	}

	/** DEVICE_REG_STATUS: keeps regstatus and statusmsg; returns the message to dispatch. */
	public Bundle updateDeviceRegStatus(Bundle b) {
		saveSettings("devicereg.", b);
		return new Bundle(b);
	}

	public void saveDeviceApprovalAck(Bundle b) {
		saveSettings("deviceapproval.", b);
	}

	public void savePrivacyPolicyUrl(String url) {
		setSetting("privacypolicyurl", url);
	}

	// ---------------------------------------------------------------- S3 transfers (ids are row ids)

	/** A kast's media was downloaded; the gallery's record of the kast follows. */
	public void setDownloadedFile(String fileName, long kastId) {
		ex("UPDATE LK_Kast SET MediaPath=?, IsMediaDownloading=2 WHERE _id=?", fileName, kastId);
		ex("UPDATE LK_Media SET MediaPath=?, DownloadStatus=2 WHERE KastID=?", fileName, kastId);
	}

	/** A composed kast's media (kind 0) or its preview (kind 1) was uploaded. */
	public void updateMediaFile(String fileName, long kastId, int kind) {
		ex("UPDATE LK_Kast SET " + (kind == 1 ? "PreviewPath" : "MediaPath") + "=? WHERE _id=?", fileName, kastId);
	}

	/** 1 uploading, 2 uploaded, 3 failed. */
	public void setUploadState(long kastId, int state) {
		ex("UPDATE LK_Kast SET UploadState=? WHERE _id=?", state, kastId);
	}

	public void setReportState(long kastId, int state) {
		ex("UPDATE LK_Kast SET ReportState=? WHERE _id=?", state, kastId);
	}

	/** A chat message's attachment file and its download state. */
	public void updateAttachmentFile(String fileName, long messageId, int state) {
		ex("UPDATE LK_ChatMessage SET MediaPath=?, MediaDLStatus=? WHERE _id=?", fileName, state, messageId);
	}

	/** A chat message's transfer state (1 running, 2 done, 3 failed). */
	public void setTransferState(long messageId, int state) {
		ex("UPDATE LK_ChatMessage SET MediaUploadStatus=? WHERE _id=?", state, messageId);
	}

	public void setDownloadState(long messageId, int state) {
		ex("UPDATE LK_ChatMessage SET MediaDLStatus=? WHERE _id=?", state, messageId);
	}

	/** A channel's cover image: its address and the downloaded file. */
	public void saveCoverImage(long localChannelId, String url, String fileName) {
		ex("UPDATE LK_Channel SET CoverImageUrl=?, CoverImage=? WHERE _id=?", url, fileName, localChannelId);
	}

	private static String utcNow() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}
}
