/*
 * Robolectric tests that drive the chat screen, the thread lists, the media editors and the chat
 * bot screen against a real ChannelDatabase in the test application's data folder. Each test seeds
 * rows directly or through KastFixtures, builds an activity from intent extras, then acts through
 * views, menu items and dialog buttons. It checks the LK_ChatMessage rows, the newest LK_Outbox
 * XML of a given type, adapter counts and the intents started. Queued main-looper work runs only
 * when idle() drains it, and work finished on other threads is awaited by bounded polling loops.
 * setUp resets process-wide state before each test, and tearDown clears the static upload settings
 * that s3() sets.
 */
package com.telbeto.edusports.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.XmppClient;
import com.telbeto.edusports.core.basecore.AppCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import com.telbeto.edusports.core.basecore.AppSettings;
import standin.ApiServerStandIn;

/** The chat screen and the thread list, on a private chat with the device "peer". */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The test application's context, used for intents, files, the clipboard and the content
     * resolver.
     */
    Context app;
    /**
     * Opened fresh in each setUp; helpers and assertions query its tables directly with raw SQL.
     */
    ChannelDatabase db;
    /**
     * Row id of the private thread with "peer" created in setUp; most tests open this thread
     * through open().
     */
    long thread;
    /**
     * Null unless a test called s3(); tearDown stops it only when set.
     */
    ApiServerStandIn s3;

    /**
     * Runs before each test and in this order: the client singleton and the FileProvider cache are
     * cleared before anything can build them, then the thread row exists before any activity is
     * opened.
     */
    @Before
    public void setUp() throws Exception {
        // One XMPP client per process: each test gets a new one, on its own database.
        Field f = XmppClient.class.getDeclaredField("instance");
        // The field is private, so reflection must lift access before it can be written.
        f.setAccessible(true);
        // The receiver is null because the field is static; the next caller then builds a client
        // bound to this test's database.
        f.set(null, null);
        clearFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        db = new ChannelDatabase(app);
        // The device id "peer" and type 5 match the extras open() passes, so the screen finds this
        // row.
        thread = db.createThread(0, 0, "peer", 5);
        // Sets the creator name the thread list shows as its title, as
        // threadListShowsLastMessageAndUnreadCount asserts "Peer". The id is a long, so it is
        // concatenated into the SQL and not bound.
        db.getDatabase().execSQL("UPDATE LK_ChatThread SET ThreadCreatorNo='+919876543210', ThreadCreatorName='Peer' WHERE _id=" + thread);
        // Status 2 is the value an accepted request ends in, with the message footer shown. Tests
        // that need a pending or held chat overwrite it.
        db.setOneToOneStatus(thread, 2);
    }

    /** FileProvider keeps its roots across tests, each of which has another data folder. */
    static void clearFileProviderRoots() throws ReflectiveOperationException {
        // FileProvider's static cache of path strategies keyed by authority; a stale entry would
        // resolve URIs against an earlier test's folders.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** A message from the peer as the server pushes it (stored by XmppMessageHandler). */
    String receive(String uid, String text) {
        // Builds the push payload that saveChatMessage reads: thread type 5, sender device "peer",
        // the message uid and text, and a fixed timestamp.
        Bundle b = new Bundle();
        b.putInt("ctt", 5);
        b.putString("cmdid", "peer");
        b.putString("cmuid", uid);
        b.putString("cmc", text);
        b.putString("cmfn", "Peer");
        b.putString("cmfp", "+919876543210");
        b.putString("cmdt", "2024-01-01 10:00:00");
        // Only stores the row. Tests that need an already open screen to show it send the
        // KAST.CHAT.NEWMSG broadcast themselves; tests that call receive before open() get the
        // message from the first list load instead.
        db.saveChatMessage(b);
        return uid;
    }

    /**
     * Opens the private thread the way a thread list would, passing the row id and the destination
     * device id together.
     */
    KastChatActivity open() {
        Intent intent = new Intent(app, KastChatActivity.class).putExtra("pthreadid", thread).putExtra("threadtype", 5)
                .putExtra("onetoonedestdid", "peer").putExtra("title", "Peer");
        // setup() runs create, start, resume and makes the window visible; idle() then runs the
        // list loading the activity posted.
        KastChatActivity chat = Robolectric.buildActivity(KastChatActivity.class, intent).setup().get();
        idle();
        return chat;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the input and presses send, then drains the looper so the posted list refresh has run
     * before the caller asserts.
     */
    void type(KastChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_msg)).setText(text);
        chat.findViewById(R.id.chat_msg_send).performClick();
        idle();
    }

    /**
     * Reads the newest queued server message whose AckType equals mtype. It returns "" when none
     * is queued, which lets heldMessageIsSentWhenThePeerAccepts assert that nothing went out.
     */
    String outbox(int mtype) {
        Cursor c = db.getDatabase().rawQuery("SELECT Content FROM LK_Outbox WHERE AckType=? ORDER BY _id DESC",
                new String[]{String.valueOf(mtype)});
        // Ordering by _id descending makes the first row the newest, so earlier queued messages of
        // the same type are ignored.
        String xml = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return xml;
    }

    /**
     * Counts LK_ChatMessage rows. The where fragment is pasted into the SQL and must hold exactly
     * one ? for arg; any literal values in it are written inline, as in
     * replyCarriesTheQuotedMessage.
     */
    int rows(String where, String arg) {
        Cursor c = db.getDatabase().rawQuery("SELECT COUNT(*) FROM LK_ChatMessage WHERE " + where, new String[]{arg});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Calls the list's long-click listener directly with no row view, which enters selection mode
     * on that position. A second call on the same position clears it, as
     * longPressOnTheOnlySelectedMessageEndsSelection shows.
     */
    void select(KastChatActivity chat, int position) {
        ListView list = chat.msglist;
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void textIsStoredAndQueuedForTheServer() {
        KastChatActivity chat = open();
        type(chat, "Hello there");
        // The sent text is stored once as the user's own message.
        assertEquals(1, rows("MessageContent=? AND IsMyMsg=1", "Hello there"));
        String xml = outbox(26);
        // The queued text is form-encoded, so the space in "Hello there" becomes "+"; ctid carries
        // the destination device id.
        assertTrue(xml, xml.contains("<mtype>26</mtype>") && xml.contains("<cmc>Hello+there</cmc>") && xml.contains("<ctid>peer</ctid>"));
        assertEquals(1, chat.messageAdapter.getCount());
    }

    @Test
    public void firstTextInAChannelGroupChatCreatesItsThread() {
        // The intent has no pthreadid, so no thread exists until the first send; the assertion
        // below expects that send to create exactly one type 4 thread for this channel.
        KastFixtures.registered();
        KastFixtures.deletableKast(45, 450, "News");
        // Maps the channel's server id 45 to its local row id, which is what the intent and the
        // thread row use.
        long channel = KastFixtures.number("SELECT _id FROM LK_Channel WHERE ChannelServerID=45");
        // Approval status is set to 1 before the screen opens.
        db.getDatabase().execSQL("UPDATE LK_Channel SET SubscApprovalStatus=1 WHERE _id=?", new Object[]{channel});
        KastChatActivity chat = Robolectric.buildActivity(KastChatActivity.class, new Intent(app, KastChatActivity.class)
                .putExtra("threadtype", 4).putExtra("channelid", channel).putExtra("title", "Channel 45")).setup().get();
        idle();
        type(chat, "Welcome all");
        assertEquals(1, KastFixtures.number("SELECT COUNT(*) FROM LK_ChatThread WHERE ThreadType=4 AND ChannelID=?", String.valueOf(channel)));
        String xml = outbox(26);
        // The XML carries the server id 45, not the local row id passed in the intent.
        assertTrue(xml, xml.contains("<channelid>45</channelid><ctt>4</ctt>") && xml.contains("<cmc>Welcome+all</cmc>"));
    }

    @Test
    public void pushedMessageShowsInTheOpenThread() {
        KastChatActivity chat = open();
        receive("9_peer", "Are you coming?");
        // The push uid and the thread's device id identify which message to add; reloadadapter 0
        // is the value sent for an incremental update here.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("KAST.CHAT.NEWMSG").putExtra("ctid", "peer")
                .putExtra("cmuid", "9_peer").putExtra("reloadadapter", 0));
        idle();
        assertEquals(1, chat.messageAdapter.getCount());
        // Binding row 0 checks the adapter renders the stored text, not only that it counts the
        // item.
        View row = chat.messageAdapter.getView(0, null, chat.msglist);
        assertEquals("Are you coming?", ((TextView) row.findViewById(R.id.cp_msgtext)).getText().toString());
    }

    @Test
    public void replyCarriesTheQuotedMessage() {
        // Stored before the screen opens so the message is at position 0 of the first load.
        receive("7_peer", "Lunch at noon?");
        KastChatActivity chat = open();
        select(chat, 0);
        // The reply icon acts on the message selected by select(), so the two calls must come in
        // this order.
        chat.findViewById(R.id.a_kast_Chat_reply_icon).performClick();
        type(chat, "Yes");
        assertEquals(1, rows("MessageContent='Yes' AND MessageReplyId=?", "7_peer"));
        String xml = outbox(26);
        // The quoted text is encoded too: "Lunch at noon?" becomes "Lunch+at+noon%3F", with the
        // question mark escaped as %3F.
        assertTrue(xml, xml.contains("<cmrid>7_peer</cmrid>") && xml.contains("<cmrt>Lunch+at+noon%3F</cmrt>"));
    }

    @Test
    public void selectedMessageIsCopied() {
        receive("8_peer", "Gate 4, 6 pm");
        KastChatActivity chat = open();
        select(chat, 0);
        chat.findViewById(R.id.a_kast_Chat_copy_icon).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Gate 4, 6 pm", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A finished copy clears the selection, leaving the field null rather than an empty
        // collection.
        assertEquals(null, chat.selectedMessages);
    }

    @Test
    public void longPressOnTheOnlySelectedMessageEndsSelection() {
        receive("3_peer", "See you");
        KastChatActivity chat = open();
        // The first long press selects the only message and the second one deselects it.
        select(chat, 0);
        select(chat, 0);
        assertEquals(View.GONE, chat.findViewById(R.id.a_kast_Chat_del_icon).getVisibility());
        // With selection over, the toolbar title returns to the extra "Peer" instead of a
        // selection count.
        assertEquals("Peer", ((TextView) chat.findViewById(R.id.a_kast_Chat_toolbar_title)).getText().toString());
    }

    @Test
    public void downloadedDocumentIsSharedToOtherApps() throws Exception {
        // A media message row of content type 4 in this thread; its uid ends in "_me".
        long id = db.insertMessage(thread, "", 4, 2, 4, "6_me", 0, "", "", "", "", "", 0, "", "");
        // Names the attachment after the row id, so the file the screen resolves is "<id>.pdf".
        db.updateMessageMedia(id + ".pdf", 4, id);
        // The screen looks for chat media under files/LK/Chat/<thread id>/, so the file is written
        // exactly there.
        File file = new File(app.getFilesDir(), "LK/Chat/" + thread + "/" + id + ".pdf");
        file.getParentFile().mkdirs();
        // Four bytes, so a successful read through the shared URI returns 4.
        Files.write(file.toPath(), "%PDF".getBytes());
        KastChatActivity chat = open();
        select(chat, 0);
        chat.findViewById(R.id.a_kast_Chat_share_icon).performClick();
        // The share starts a chooser; the intent handed to the chooser is carried in its
        // EXTRA_INTENT.
        Intent send = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("application/pdf", send.getType());
        byte[] data = new byte[4];
        // Reading through the content resolver proves the stream URI resolves to the real file,
        // which depends on the FileProvider roots cleared in setUp.
        assertEquals(4, app.getContentResolver().openInputStream(stream).read(data));
        assertEquals("%PDF", new String(data));
    }

    @Test
    public void deleteForMeRemovesTheMessage() throws Exception {
        receive("5_peer", "Old news");
        KastChatActivity chat = open();
        select(chat, 0);
        chat.findViewById(R.id.a_kast_Chat_del_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The deletion finishes off the main thread, so the loop polls for at most 100 rounds of
        // 20 ms, about 2 seconds, draining the looper each time so the posted list update runs.
        for (int i = 0; i < 100 && chat.messageAdapter.getCount() > 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(0, rows("MessageUID=?", "5_peer"));
        assertEquals(0, chat.messageAdapter.getCount());
    }

    @Test
    public void deleteForEveryoneAsksTheServerAndShowsItDeleted() {
        KastFixtures.registered();
        KastChatActivity chat = open();
        type(chat, "Wrong chat");
        // Reads the uid the screen generated for the sent text, since the test cannot know it in
        // advance.
        String uid = ((lib.kast.app.model.ChatMessage) chat.messageAdapter.getItem(0)).messageUid;
        // Marks the message with status 1 and reloads the list, so the selected item carries that
        // status when the delete dialog opens.
        db.updateChatMessageStatus(uid, 1);
        chat.setupMessageList(true);
        select(chat, 0);
        chat.findViewById(R.id.a_kast_Chat_del_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String xml = outbox(82);
        assertTrue(xml, xml.contains("<cmuid>" + uid + "</cmuid>") && xml.contains("<cdt>3</cdt>"));
        // Plays the server's echo of the deletion; afterwards the row keeps its uid but has empty
        // content and delete type 3.
        KastFixtures.push("<lkkast><msgtype>CHAT_DELETE</msgtype><cmuid>" + uid + "</cmuid><cdt>3</cdt><ctid>peer</ctid></lkkast>");
        assertEquals(1, rows("ChatDeleteType=3 AND MessageContent='' AND MessageUID=?", uid));
        // The open adapter reflects the echo without the test reloading it.
        assertEquals(3, ((lib.kast.app.model.ChatMessage) chat.messageAdapter.getItem(0)).chatDeleteType);
    }

    @Test
    public void kastChatIsJoinedAndLeft() {
        KastFixtures.registered();
        KastFixtures.deletableKast(43, 430, "Derby");
        String kast = String.valueOf(KastFixtures.number("SELECT _id FROM LK_Kast WHERE KastServerID=430"));
        // Chat enabled for the kast but the user not yet in it, which is the state where the join
        // button shows.
        db.getDatabase().execSQL("UPDATE LK_Kast SET KastChatStatus=1, KastChatUserStatus=0 WHERE _id=?", new Object[]{kast});
        KastChatActivity chat = Robolectric.buildActivity(KastChatActivity.class, new Intent(app, KastChatActivity.class)
                .putExtra("threadtype", 2).putExtra("kastid", Long.parseLong(kast)).putExtra("title", "Derby")).setup().get();
        idle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.a_kast_chat_join_btn).getVisibility());
        chat.findViewById(R.id.a_kast_chat_join_btn).performClick();
        idle();
        // Joining queues a type 25 message with the kast's server id 430 and status 1, and marks
        // the user as joined in the local row.
        assertTrue(outbox(25), outbox(25).contains("<kastid>430</kastid>") && outbox(25).contains("<status>1</status>"));
        assertEquals(1, KastFixtures.number("SELECT KastChatUserStatus FROM LK_Kast WHERE _id=?", kast));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatbody_footer).getVisibility());
        // Leaving through the menu queues another type 25 message with status 0, resets the local
        // flag and closes the screen.
        shadowOf(chat).clickMenuItem(R.id.action_exit_group);
        assertTrue(outbox(25), outbox(25).contains("<status>0</status>"));
        assertEquals(0, KastFixtures.number("SELECT KastChatUserStatus FROM LK_Kast WHERE _id=?", kast));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void clearChatRemovesTheMessagesAndTheirFiles() throws Exception {
        // Seeds one text message and one image message whose file exists, so the test covers both
        // rows and files.
        receive("4_peer", "Old");
        long id = db.insertMessage(thread, "", 1, 2, 4, "5_me", 0, "", "", "", "", "", 0, "", "");
        db.updateMessageMedia(id + ".jpeg", 4, id);
        File file = new File(app.getFilesDir(), "LK/Chat/" + thread + "/" + id + ".jpeg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "JPEG".getBytes());
        KastChatActivity chat = open();
        // The clear-chat menu item asks for confirmation; only the positive button clears.
        shadowOf(chat).clickMenuItem(R.id.action_clear_chat);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing runs off the main thread; the loop polls for at most about 2 seconds until the
        // adapter is empty.
        for (int i = 0; i < 100 && chat.messageAdapter.getCount() > 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(0, rows("PThreadID=?", String.valueOf(thread)));
        assertTrue(!file.exists());
        assertEquals(0, chat.messageAdapter.getCount());
    }

    @Test
    public void backLeavesTheChat() {
        // Keeps the controller so the test can drive pause, stop and destroy after back.
        org.robolectric.android.controller.ActivityController<KastChatActivity> screen = Robolectric.buildActivity(KastChatActivity.class,
                new Intent(app, KastChatActivity.class).putExtra("pthreadid", thread).putExtra("threadtype", 5).putExtra("onetoonedestdid", "peer")).setup();
        // While the screen is open, the static active thread holds the peer's device id.
        assertEquals("peer", AppCore.activeChatThreadId);
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // Back finishes with result code 26.
        assertEquals(26, shadowOf(screen.get()).getResultCode());
        screen.pause().stop().destroy();
        // Destroying the screen resets the active thread to "", so it must come after the pause
        // and stop calls.
        assertEquals("", AppCore.activeChatThreadId);
    }

    @Test
    public void privateChatRequestIsAccepted() {
        // Status 1 is the pending-request state, in which the accept and block panel shows instead
        // of the footer.
        db.setOneToOneStatus(thread, 1);
        // The 9th argument stores this message's XML as pending, so it is held instead of queued
        // until the request is accepted.
        db.insertMessage(thread, "Hi", 0, 0, 0, "h1_me", 0, "", "<lkkast><mtype>26</mtype><cmuid>h1_me</cmuid></lkkast>", "", "", "", 0, "", "");
        KastChatActivity chat = open();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.accept_pv_chatdlg).getVisibility());
        chat.findViewById(R.id.pvchat_accept).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Cursor c = db.getThread(thread);
        c.moveToFirst();
        // Accepting moves the thread to status 2.
        assertEquals(2, c.getInt(c.getColumnIndex("ChatThreadOneToOneStatus")));
        c.close();
        // The answer to the request is queued as type 34 with cmrtp 2.
        assertTrue(outbox(34).contains("<cmrtp>2</cmrtp>"));
        // a message held while the chat awaited acceptance goes out now
        assertTrue(outbox(26).contains("<cmuid>h1_me</cmuid>"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatbody_footer).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.accept_pv_chatdlg).getVisibility());
    }

    @Test
    public void privateChatRequestIsBlocked() {
        // Pending state again, this time answered with block.
        db.setOneToOneStatus(thread, 1);
        KastChatActivity chat = open();
        chat.findViewById(R.id.pvchat_block).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Blocking moves the thread to status 3 and queues a type 34 answer with cmrtp 3.
        assertEquals(3, KastFixtures.number("SELECT ChatThreadOneToOneStatus FROM LK_ChatThread WHERE _id=?", String.valueOf(thread)));
        assertTrue(outbox(34).contains("<cmrtp>3</cmrtp>"));
        assertEquals(View.GONE, chat.findViewById(R.id.chatbody_footer).getVisibility());
    }

    @Test
    public void textSharedFromAnotherAppFillsTheMessageBox() {
        // The share screen leaves its intent in a static field for the chat to consume when it
        // opens.
        ShareActivity.pendingShareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Score").putExtra(Intent.EXTRA_TEXT, "3-1");
        KastChatActivity chat = open();
        // Subject and text are joined by a newline: "Score" and "3-1" become "Score\n3-1".
        assertEquals("Score\n3-1", ((EditText) chat.findViewById(R.id.chat_msg)).getText().toString());
        // The static field is cleared once used, so a later chat does not refill its input.
        assertEquals(null, ShareActivity.pendingShareIntent);
    }

    @Test
    public void senderNameInAKastChatOpensAPrivateChat() {
        KastFixtures.registered();
        KastFixtures.deletableKast(42, 420, "Final");
        long kast = KastFixtures.number("SELECT _id FROM LK_Kast WHERE KastServerID=420");
        // A kast thread of type 1 with no destination device.
        long kastThread = db.createThread(kast, 0, "", 1);
        db.insertMessage(kastThread, "Who is in?", 0, 0, 0, "3_ann", 0, "", "", "", "", "", 0, "", "");
        // Turns the stored message into one received from another member, with a name, a number
        // and a device id to start a private chat from.
        db.getDatabase().execSQL("UPDATE LK_ChatMessage SET IsMyMsg=0, MsgFromName='Ann', MsgFromNo='+919812345678', MsgFromDID='ann' WHERE MessageUID='3_ann'");
        KastChatActivity chat = Robolectric.buildActivity(KastChatActivity.class, new Intent(app, KastChatActivity.class)
                .putExtra("pthreadid", kastThread).putExtra("threadtype", 1).putExtra("kastid", kast).putExtra("title", "Final")).setup().get();
        idle();
        View row = chat.messageAdapter.getView(0, null, chat.msglist);
        // Clicking the sender name on a rendered row starts a new chat screen instead of acting on
        // the current one.
        row.findViewById(R.id.cp_msgfrom).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(KastChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann", next.getStringExtra("onetoonedestdid"));
        // The started screen is a private chat of type 5 with the sender's device id.
        assertEquals(5, next.getIntExtra("threadtype", 0));
        assertEquals("+919XXXXXXX78", next.getStringExtra("titlesub"));
    }

    @Test
    public void heldMessageIsSentWhenThePeerAccepts() {
        KastFixtures.registered();
        // Status 0 is a chat whose request has not been answered, so sent text is held.
        db.setOneToOneStatus(thread, 0);
        KastChatActivity chat = open();
        type(chat, "See you");
        // Nothing is queued as type 26 while the chat waits.
        assertEquals("", outbox(26));
        KastFixtures.push("<lkkast><msgtype>ONE_TO_ONE_CHAT_REQ_STATUS</msgtype><ctid>peer</ctid><cmrtp>2</cmrtp><cmuid>a_peer</cmuid>"
                + "<cmfn>Peer</cmfn><cmfp>+919876543210</cmfp></lkkast>");
        assertTrue(outbox(26).contains("<cmc>See+you</cmc>"));
        assertEquals(0, rows("PendingXml<>'' AND MessageContent=?", "See you"));
        // The open screen updates its own status field to 2 from the push.
        assertEquals(2, chat.pvChatStatus);
    }

    @Test
    public void botSettingsFromTheServerReachTheChatBot() {
        KastFixtures.registered();
        // An APP_SETTINGS push carries the bot's name, alias, identity pool and region along with
        // the settings JSON.
        KastFixtures.push("<lkkast><msgtype>APP_SETTINGS</msgtype><settings>{}</settings><botname>Helper</botname><botaname>live</botaname>"
                + "<botcid>eu-west-1:pool</botcid><botrgn>eu-west-1</botrgn><botvenabled>0</botvenabled></lkkast>");
        // The pool and region are stored in the shared preferences the bot screen reads when it
        // opens.
        assertEquals("eu-west-1:pool", AppCore.preferences.getString("botcid", ""));
        assertEquals("eu-west-1", AppCore.preferences.getString("botrgn", ""));
        // a conversation already shown: no session start with Lex, an outside host
        ChatBotCache.messages.add(new ChatBotMessage("Hi", "rx", "", new ArrayList<>(), ""));
        try {
            ChatBotActivity bot = Robolectric.buildActivity(ChatBotActivity.class, new Intent(app, ChatBotActivity.class)).setup().get();
            assertEquals("Helper", bot.botName);
            assertEquals("live", bot.botAlias);
            assertNotNull(bot.lexClient);
        } finally {
            ChatBotCache.messages.clear();
        }
    }

    /** The bot asks with option buttons; the option tapped is its answer, which the bot takes. */
    @Test
    public void chatBotTakesTheAnswerToItsQuestion() throws Exception {
        // Seeds one shown message so the screen opens without starting a session.
        ChatBotCache.messages.add(new ChatBotMessage("Hi", "rx", "", new ArrayList<>(), ""));
        try {
            ChatBotActivity bot = Robolectric.buildActivity(ChatBotActivity.class, new Intent(app, ChatBotActivity.class)).setup().get();
            // Lex, an outside host: a question with one option, then the answer to what it is sent
            bot.lexClient = new com.amazonaws.services.lexrts.AmazonLexRuntimeClient(null) {
                @Override
                public com.amazonaws.services.lexrts.model.PostTextResult postText(com.amazonaws.services.lexrts.model.PostTextRequest r) {
                    com.amazonaws.services.lexrts.model.ResponseCard card = new com.amazonaws.services.lexrts.model.ResponseCard(java.util.Arrays.asList(
                            new com.amazonaws.services.lexrts.model.GenericAttachment("Day", null, java.util.Arrays.asList(
                                    new com.amazonaws.services.lexrts.model.Button("Monday", "mon")))));
                    // Input "book" gets a slot question with one button whose text is "Monday" and
                    // value "mon"; any other input is fulfilled with "Booked: " plus that input.
                    return r.inputText.equals("book") ? new com.amazonaws.services.lexrts.model.PostTextResult("Which day?", "ElicitSlot", card, null)
                            : new com.amazonaws.services.lexrts.model.PostTextResult("Booked: " + r.inputText, "Fulfilled", null, null);
                }
            };
            bot.inputField.setText("book");
            bot.findViewById(R.id.chatbot_send).performClick();
            // Waits at most about 2 seconds for the cache to reach 3 entries: the seeded one plus
            // the two entries this exchange adds.
            for (int i = 0; i < 100 && ChatBotCache.messages.size() < 3; i++) {
                Thread.sleep(20);
                idle();
            }
            // The spinner is hidden once the answer with buttons is shown.
            assertEquals(View.GONE, bot.progressView.getVisibility());
            ((android.view.ViewGroup) bot.findViewById(R.id.buttonlayout)).getChildAt(0).performClick();
            // The tap adds two more entries, so the loop waits for 5.
            for (int i = 0; i < 100 && ChatBotCache.messages.size() < 5; i++) {
                Thread.sleep(20);
                idle();
            }
            // The last entry is the fulfilled answer built from the button's value: input "mon"
            // gives "Booked: mon".
            assertEquals("Booked: mon", ChatBotCache.messages.get(ChatBotCache.messages.size() - 1).getOptions());
        } finally {
            ChatBotCache.messages.clear();
        }
    }

    /** A question whose card has no attachments leaves the input open for a typed answer. */
    @Test
    public void chatBotQuestionWithAnEmptyCardKeepsTheInput() throws Exception {
        // The same seeded message, so no session starts when the screen opens.
        ChatBotCache.messages.add(new ChatBotMessage("Hi", "rx", "", new ArrayList<>(), ""));
        try {
            ChatBotActivity bot = Robolectric.buildActivity(ChatBotActivity.class, new Intent(app, ChatBotActivity.class)).setup().get();
            bot.lexClient = new com.amazonaws.services.lexrts.AmazonLexRuntimeClient(null) {
                @Override
                public com.amazonaws.services.lexrts.model.PostTextResult postText(com.amazonaws.services.lexrts.model.PostTextRequest r) {
                    // A slot question whose card holds an empty attachment list, so there are no
                    // buttons to render.
                    return new com.amazonaws.services.lexrts.model.PostTextResult("Which day?", "ElicitSlot",
                            new com.amazonaws.services.lexrts.model.ResponseCard(new ArrayList<>()), null);
                }
            };
            bot.inputField.setText("book");
            bot.findViewById(R.id.chatbot_send).performClick();
            // Polls the screen's busy flag for at most about 2 seconds instead of a message count.
            for (int i = 0; i < 100 && bot.isProcessing; i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals(View.GONE, bot.progressView.getVisibility());
            // With no options to tap, the typed input stays visible.
            assertEquals(View.VISIBLE, bot.inputView.getVisibility());
        } finally {
            ChatBotCache.messages.clear();
        }
    }

    /** Two messages pushed before the list lays out again: each is listed once. */
    @Test
    public void twoPushedMessagesAreListedOnce() {
        KastChatActivity chat = open();
        // Both rows are stored before any broadcast is sent.
        for (String uid : new String[]{"l-1", "l-2"}) {
            receive(uid, "Line " + uid);
        }
        for (String uid : new String[]{"l-1", "l-2"}) {
            // The synchronous send delivers both broadcasts before the looper is drained, so the
            // screen gets two updates before laying out again.
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("KAST.CHAT.NEWMSG").putExtra("ctid", "peer")
                    .putExtra("cmuid", uid).putExtra("reloadadapter", 0));
        }
        idle();
        // Each of the two messages appears once, neither lost nor doubled.
        assertEquals(2, chat.messageAdapter.getCount());
    }

    /** Deleting the channel's media from its group chat, the chats' media checked: their files go and are to be downloaded again. */
    @Test
    public void deleteMediaAlsoDeletesTheChatsMedia() throws Exception {
        KastFixtures.registered();
        KastFixtures.deletableKast(46, 460, "Gallery");
        long channel = KastFixtures.number("SELECT _id FROM LK_Channel WHERE ChannelServerID=46");
        // A channel group thread of type 4 with no kast.
        long group = db.createThread(0, channel, "", 4);
        long id = db.insertMessage(group, "", 1, 2, 4, "6_ann", 0, "", "", "", "", "", 0, "", "");
        // Marks the image as an attachment file named after its row id, with download status 2.
        db.updateAttachmentFile(id + ".jpeg", id, 2);
        // The file sits in the group thread's media folder, where the delete is expected to find
        // it.
        File file = new File(app.getFilesDir(), "LK/Chat/" + group + "/" + id + ".jpeg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "JPEG".getBytes());
        KastChatActivity chat = Robolectric.buildActivity(KastChatActivity.class, new Intent(app, KastChatActivity.class)
                .putExtra("pthreadid", group).putExtra("threadtype", 4).putExtra("channelid", channel).putExtra("title", "Channel 46")).setup().get();
        idle();
        shadowOf(chat).clickMenuItem(R.id.menu_item_delete_media);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!file.exists());
        // After the delete the message's download status drops to 0, so the image has to be
        // downloaded again.
        assertEquals(0, db.getChatDownloadStatus(id));
    }

    /** Text and media messages carry the name the user goes by and no number when there is none. */
    @Test
    public void sentMessagesCarryTheUserNameAndNoMissingNumber() throws Exception {
        // Expects the display name from the settings and an empty number tag.
        String sender = "<cmfn>" + AppCore.AppState.settings.getDisplayName() + "</cmfn><cmfp></cmfp>";
        KastChatActivity chat = open();
        type(chat, "Hi");
        assertTrue(outbox(26), outbox(26).contains(sender));
        // Empties the outbox so that sent(26) returns the picture's message and not the text sent
        // just before.
        db.getDatabase().delete("LK_Outbox", null, null);
        String xml = sendFromImageEditor(new Intent().putExtra("pthreadid", thread).putExtra("threadtype", 5));
        assertTrue(xml, xml.contains(sender));
    }

    /** A picked file that cannot be copied into the chat's folder: the editor says so and stays open, no message is kept. */
    @Test
    public void editorStaysOpenWhenTheFileCannotBeCopied() throws Exception {
        File pdf = new File(app.getCacheDir(), "rules.pdf");
        Files.write(pdf.toPath(), "%PDF rules".getBytes());
        // A plain file is written where the thread's media folder would go, so the folder cannot
        // be created and the copy fails.
        File blocked = new File(app.getFilesDir(), "LK/Chat/" + thread);
        blocked.getParentFile().mkdirs();
        Files.write(blocked.toPath(), "not a folder".getBytes());
        ChatPDFEditorActivity editor = Robolectric.buildActivity(ChatPDFEditorActivity.class, new Intent(app, ChatPDFEditorActivity.class)
                .putExtra("selectedmedia", pdf.getPath()).putExtra("pthreadid", thread).putExtra("threadtype", 5)).setup().get();
        editor.findViewById(R.id.chat_editor_send).performClick();
        // On failure the editor shows the error toast, keeps send enabled, stays open and stores
        // no row.
        assertTrue(!editor.isFinishing());
        assertEquals(app.getString(R.string.error_media_sending), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("PThreadID=?", String.valueOf(thread)));
        assertTrue(editor.findViewById(R.id.chat_editor_send).isEnabled());
    }

    @Test
    public void cameraPhotoGoesToTheImageEditor() {
        // The camera permission is granted up front so the camera button goes straight to the
        // capture intent.
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.CAMERA);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Shoot";
        // Registers a camera activity so the capture intent resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        KastChatActivity chat = open();
        chat.findViewById(R.id.newc_showcamerabtn).performClick();
        Intent shoot = shadowOf(chat).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // The capture intent must name the output file the photo is written to.
        assertNotNull(shoot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        // No result data is passed, so the screen must take the photo from the output file it
        // chose.
        shadowOf(chat).receiveResult(shoot, android.app.Activity.RESULT_OK, null);
        Intent edit = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatImageEditorActivity.class.getName(), edit.getComponent().getClassName());
        // The image editor gets the photo's path and the private chat's destination device id.
        assertTrue(new File(edit.getStringExtra("selectedmedia")).isFile());
        assertEquals("peer", edit.getStringExtra("onetoonedestdid"));
    }

    @Test
    public void attachedDocumentIsSentFromThePdfEditorIntoTheThread() throws Exception {
        File pdf = new File(app.getCacheDir(), "rules.pdf");
        Files.write(pdf.toPath(), "%PDF rules".getBytes());
        KastChatActivity chat = open();
        chat.findViewById(R.id.newc_showdocbtn).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals(DocBrowserActivity.class.getName(), picker.getComponent().getClassName());
        // Returns the picked document as a file URI, as the document browser would.
        shadowOf(chat).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pdf)));
        Intent edit = shadowOf(chat).getNextStartedActivity();
        // The editor is built from the exact intent the chat started, so it gets the thread extras
        // the chat passes.
        ChatPDFEditorActivity editor = Robolectric.buildActivity(ChatPDFEditorActivity.class, edit).setup().get();
        editor.findViewById(R.id.chat_editor_send).performClick();
        // Hands the editor's result back to the chat, which then stores the document message and
        // shows it.
        shadowOf(chat).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        assertEquals(1, rows("MessageContentType=4 AND MediaPath<>'' AND PThreadID=?", String.valueOf(thread)));
        assertEquals(1, chat.messageAdapter.getCount());
    }

    @Test
    public void heldRecordButtonRecordsAndSendsAVoiceNote() throws Exception {
        // Both permissions are granted so the touch starts recording without a prompt.
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        KastChatActivity chat = open();
        View record = chat.findViewById(R.id.record_audio);
        // Pressing the record button starts recording; the lock flag is set later, so the loop
        // below polls for it.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Polls at most 40 rounds of 50 ms, about 2 seconds.
        for (int i = 0; i < 40 && !chat.recordLocked; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(chat.recordLocked);
        // Puts content in the file the recorder was given, so the preview and send steps have
        // audio to handle.
        Files.write(new File(chat.audioFilePath).toPath(), "AMR".getBytes());
        // Releasing the button ends the recording and shows the preview with its own send button.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.preview_layout).getVisibility());
        chat.findViewById(R.id.audio_editor_send).performClick();
        idle();
        // Sending from the preview stores one content type 3 message with a media path in this
        // thread.
        assertEquals(1, rows("MessageContentType=3 AND MediaPath<>'' AND PThreadID=?", String.valueOf(thread)));
    }

    /** A recording left by back stops and frees the microphone. */
    @Test
    public void backDuringARecordingReleasesTheRecorder() throws Exception {
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        KastChatActivity chat = open();
        chat.findViewById(R.id.record_audio).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < 40 && !chat.recordLocked; i++) {
            Thread.sleep(50);
            idle();
        }
        // The recorder is kept before back so its state can be checked once the screen has handled
        // back.
        android.media.MediaRecorder recorder = chat.mediaRecorder;
        chat.onBackPressed();
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    /** A sender who gave no number: his private chat opens, from the thread and from his message. */
    @Test
    public void privateChatWithASenderWithoutNumberOpens() {
        receive("3_peer", "Hi");
        // Empties the number on the thread row and on the message, so both entry points meet a
        // sender without one.
        db.getDatabase().execSQL("UPDATE LK_ChatThread SET ThreadCreatorNo=''");
        db.getDatabase().execSQL("UPDATE LK_ChatMessage SET MsgFromNo=''");
        db.setOneToOneStatus(thread, 0);
        KastChatActivity chat = open();
        // Opening from the message gives an empty subtitle.
        chat.openOneToOneChat((lib.kast.app.model.ChatMessage) chat.messageAdapter.getItem(0));
        assertEquals("", shadowOf(chat).getNextStartedActivity().getStringExtra("titlesub"));
        select(chat, 0);
        chat.findViewById(R.id.a_kast_Chat_reply_icon).performClick();
        // A reply to that sender leaves a reply header that ends in two spaces.
        assertTrue(chat.replyFrom, chat.replyFrom.endsWith("  "));
    }

    /** An S3 stand-in the app uploads to. */
    ApiServerStandIn s3() throws Exception {
        // Writes the requests it receives to a new temporary folder; the field is set so tearDown
        // stops it.
        s3 = new ApiServerStandIn(0, Files.createTempDirectory("s3").toFile());
        // The app uploads through these static settings, so pointing them here keeps uploads
        // local; tearDown resets endpoint and bucket.
        AppSettings.s3Endpoint = s3.url("");
        AppSettings.s3Bucket = "edu-media";
        AppSettings.s3AccessKey = "k";
        AppSettings.s3SecretKey = "s";
        return s3;
    }

    @After
    public void tearDown() {
        // Stops the server only if this test started one, then clears the static settings so later
        // tests do not upload to a stopped server.
        if (s3 != null) s3.stop();
        AppSettings.s3Endpoint = "";
        AppSettings.s3Bucket = "";
    }

    /** The newest message of this type queued for the server, once there is one. */
    String sent(int mtype) throws InterruptedException {
        // The media message is queued only after the upload finishes, so this polls at most 100
        // rounds of 50 ms, about 5 seconds.
        for (int i = 0; i < 100 && outbox(mtype).isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        return outbox(mtype);
    }

    /** Sends a picture from the image editor with these extras, through the S3 stand-in; the message the server gets. */
    String sendFromImageEditor(Intent extras) throws Exception {
        // Every call starts a new server and resets the settings, so callers need not call s3()
        // first.
        s3();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // A few bytes are enough, since only the upload and the message XML are checked.
        Files.write(photo.toPath(), "JPEG".getBytes());
        ChatImageEditorActivity editor = Robolectric.buildActivity(ChatImageEditorActivity.class,
                extras.setClass(app, ChatImageEditorActivity.class).putExtra("selectedmedia", photo.getPath())).setup().get();
        editor.findViewById(R.id.chat_editor_send).performClick();
        String xml = sent(26);
        // The editor reports RESULT_OK once the message is queued.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return xml;
    }

    @Test
    public void imageFromTheEditorIsUploadedThenSent() throws Exception {
        KastFixtures.registered();
        KastFixtures.deletableKast(41, 410, "Match");
        // A kast thread of type 1 for kast 410 on channel 41.
        long kastThread = db.createThread(KastFixtures.number("SELECT _id FROM LK_Kast WHERE KastServerID=410"), 0, "", 1);
        String xml = sendFromImageEditor(new Intent().putExtra("pthreadid", kastThread).putExtra("threadtype", 1));
        // The image message is content type 1, names both server ids and links to the bucket's
        // chat path.
        assertTrue(xml, xml.contains("<cmct>1</cmct>") && xml.contains("<kastid>410</kastid><channelid>41</channelid>")
                && xml.contains("edu-media.s3.amazonaws.com/chat/"));
        // The first request received is the PUT that uploads the image.
        assertEquals("PUT", s3.received.get(0).method);
        assertEquals(1, rows("MessageContentType=1 AND PThreadID=?", String.valueOf(kastThread)));
    }

    @Test
    public void sharedLocationIsSentWithItsCoordinates() throws Exception {
        // The location flag and coordinates go through the same image editor.
        String xml = sendFromImageEditor(new Intent().putExtra("pthreadid", thread).putExtra("threadtype", 5).putExtra("fromLocation", true)
                .putExtra("latitude", "12.97").putExtra("longitude", "77.59"));
        // A location is content type 5 and carries the coordinates as given: 12.97 and 77.59.
        assertTrue(xml, xml.contains("<cmct>5</cmct>") && xml.contains("<cmlat>12.97</cmlat><cmlog>77.59</cmlog>") && xml.contains("<ctid>peer</ctid>"));
    }

    /** An attachment whose upload failed goes up again from its row's upload button, and is then sent. */
    @Test
    public void failedAttachmentIsUploadedAgainAndSent() throws Exception {
        // Uploads go to this server, which records each request's path.
        s3();
        // A document row of content type 4 whose file is written in the thread's folder below.
        long id = db.insertMessage(thread, "", 4, 2, 4, "9_me", 0, "", "", "", "", "", 0, "", "");
        db.updateMessageMedia(id + ".pdf", 4, id);
        File file = new File(app.getFilesDir(), "LK/Chat/" + thread + "/" + id + ".pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF".getBytes());
        // Built by hand to bind one row without opening a screen; the test reads its upload status
        // afterwards.
        final lib.kast.app.model.ChatMessage item = new lib.kast.app.model.ChatMessage((int) id, thread, 4, "", "", "", "", 0, 0, "Me", "", "",
                "2024-01-01 10:00:00", "", id + ".pdf", 0, 1, "9_me", 0, 1, 0, 2, 0, 4, 0, 5, 3, "", 0, "", 0, "", "", "");
        View row = android.view.LayoutInflater.from(app).inflate(R.layout.file_item, null);
        // Binds the row view to the message, which wires the row's upload button.
        new com.telbeto.edusports.views.FileItemView(app, row, 1, 4, id + ".pdf", thread, id, "", 4).bind(item);
        row.findViewById(R.id.pp_upload).performClick();
        String xml = sent(26);
        // The message is sent after the upload and links to the uploaded file.
        assertTrue(xml, xml.contains("<cmuid>9_me</cmuid>") && xml.contains("<cmct>4</cmct>") && xml.contains("/chat/peer/" + id + ".pdf</cmurl>"));
        // The path is the bucket, then "chat", then the peer's device id, then the file name.
        assertEquals("/edu-media/chat/peer/" + id + ".pdf", s3.received.get(0).path);
        // The upload status is updated after the send, so this polls at most about 2 seconds for
        // it to reach 2.
        for (int i = 0; i < 40 && item.mediaUploadStatus != 2; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(2, item.mediaUploadStatus);
    }

    @Test
    public void channelChatListJoinsAKastsThreadsInOneRow() {
        KastFixtures.registered();
        KastFixtures.deletableKast(44, 440, "Derby");
        long kast = KastFixtures.number("SELECT _id FROM LK_Kast WHERE KastServerID=440");
        // The channel list is opened for the kast's own channel.
        long channel = KastFixtures.number("SELECT ChannelID FROM LK_Kast WHERE _id=?", String.valueOf(kast));
        // Two separate kast threads, each with one message.
        for (int n = 1; n <= 2; n++) {
            long t = db.createThread(kast, 0, "", 1);
            db.insertMessage(t, "Hi " + n, 0, 0, 0, n + "_k", 0, "", "", "", "", "", 0, "", "");
        }
        // One unread message in each of the kast's two threads.
        db.getDatabase().execSQL("UPDATE LK_ChatThread SET UnReadCount=1 WHERE KastID=?", new Object[]{kast});
        ChatThreadListKast list = Robolectric.buildActivity(ChatThreadListKast.class,
                new Intent(app, ChatThreadListKast.class).putExtra("channelid", channel)).setup().get();
        ListView view = (ListView) list.findViewById(R.id.chat_thread_list);
        // Both threads are shown as one row for the kast.
        assertEquals(1, view.getAdapter().getCount());
        View row = view.getAdapter().getView(0, null, view);
        assertEquals("Derby", ((TextView) row.findViewById(R.id.ct_title)).getText().toString());
        // The row adds the unread counts: 1 plus 1 gives "2".
        assertEquals("2", ((TextView) row.findViewById(R.id.ct_unread)).getText().toString());
        view.performItemClick(row, 0, 0);
        // Tapping the row opens the kast's own thread list with its row id.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatThreadList.class.getName(), next.getComponent().getClassName());
        assertEquals(kast, next.getLongExtra("kastid", 0));
    }

    @Test
    public void threadListShowsLastMessageAndUnreadCount() {
        // Two messages pushed into the same thread, newest last.
        receive("1_peer", "First");
        receive("2_peer", "Second");
        ChatThreadList list = Robolectric.buildActivity(ChatThreadList.class, new Intent(app, ChatThreadList.class)).setup().get();
        ListView view = (ListView) list.findViewById(R.id.chat_thread_list);
        // Both messages belong to one thread, so the list has one row.
        assertEquals(1, view.getAdapter().getCount());
        View row = view.getAdapter().getView(0, null, view);
        assertEquals("Peer", ((TextView) row.findViewById(R.id.ct_title)).getText().toString());
        assertEquals("Second", ((TextView) row.findViewById(R.id.ct_lastmsg)).getText().toString());
        // Each stored message counts as unread, so two give "2".
        assertEquals("2", ((TextView) row.findViewById(R.id.ct_unread)).getText().toString());
        view.performItemClick(row, 0, view.getAdapter().getItemId(0));
        Intent next = shadowOf(list).getNextStartedActivity();
        // Opening the row passes the thread id and the peer's device id the chat screen needs.
        assertEquals(thread, next.getLongExtra("pthreadid", 0));
        assertEquals("peer", next.getStringExtra("onetoonedestdid"));
    }
}
