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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.LKApp;
import com.telbeto.edusports.core.XmppClient;
import com.telbeto.edusports.core.basecore.AppCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The chat screen and the thread list, on a private chat with the device "peer". */
@RunWith(RobolectricTestRunner.class)
@Config(application = LKApp.class)
public class ChatTest {
    Context app;
    ChannelDatabase db;
    long thread;

    @Before
    public void setUp() throws Exception {
        // One XMPP client per process: each test gets a new one, on its own database.
        Field f = XmppClient.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        db = new ChannelDatabase(app);
        thread = db.createThread(0, 0, "peer", 5);
        db.getDatabase().execSQL("UPDATE LK_ChatThread SET ThreadCreatorNo='+919876543210', ThreadCreatorName='Peer' WHERE _id=" + thread);
        db.setOneToOneStatus(thread, 2);
    }

    /** A message from the peer as the server pushes it (stored by XmppMessageHandler). */
    String receive(String uid, String text) {
        Bundle b = new Bundle();
        b.putInt("ctt", 5);
        b.putString("cmdid", "peer");
        b.putString("cmuid", uid);
        b.putString("cmc", text);
        b.putString("cmfn", "Peer");
        b.putString("cmfp", "+919876543210");
        b.putString("cmdt", "2024-01-01 10:00:00");
        db.saveChatMessage(b);
        return uid;
    }

    KastChatActivity open() {
        Intent intent = new Intent(app, KastChatActivity.class).putExtra("pthreadid", thread).putExtra("threadtype", 5)
                .putExtra("onetoonedestdid", "peer").putExtra("title", "Peer");
        KastChatActivity chat = Robolectric.buildActivity(KastChatActivity.class, intent).setup().get();
        idle();
        return chat;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void type(KastChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_msg)).setText(text);
        chat.findViewById(R.id.chat_msg_send).performClick();
        idle();
    }

    String outbox(int mtype) {
        Cursor c = db.getDatabase().rawQuery("SELECT Content FROM LK_Outbox WHERE AckType=? ORDER BY _id DESC",
                new String[]{String.valueOf(mtype)});
        String xml = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return xml;
    }

    int rows(String where, String arg) {
        Cursor c = db.getDatabase().rawQuery("SELECT COUNT(*) FROM LK_ChatMessage WHERE " + where, new String[]{arg});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    void select(KastChatActivity chat, int position) {
        ListView list = chat.msglist;
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void textIsStoredAndQueuedForTheServer() {
        KastChatActivity chat = open();
        type(chat, "Hello there");
        assertEquals(1, rows("MessageContent=? AND IsMyMsg=1", "Hello there"));
        String xml = outbox(26);
        assertTrue(xml, xml.contains("<mtype>26</mtype>") && xml.contains("<cmc>Hello+there</cmc>") && xml.contains("<ctid>peer</ctid>"));
        assertEquals(1, chat.messageAdapter.getCount());
    }

    @Test
    public void pushedMessageShowsInTheOpenThread() {
        KastChatActivity chat = open();
        receive("9_peer", "Are you coming?");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("KAST.CHAT.NEWMSG").putExtra("ctid", "peer")
                .putExtra("cmuid", "9_peer").putExtra("reloadadapter", 0));
        idle();
        assertEquals(1, chat.messageAdapter.getCount());
        View row = chat.messageAdapter.getView(0, null, chat.msglist);
        assertEquals("Are you coming?", ((TextView) row.findViewById(R.id.cp_msgtext)).getText().toString());
    }

    @Test
    public void replyCarriesTheQuotedMessage() {
        receive("7_peer", "Lunch at noon?");
        KastChatActivity chat = open();
        select(chat, 0);
        chat.findViewById(R.id.a_kast_Chat_reply_icon).performClick();
        type(chat, "Yes");
        assertEquals(1, rows("MessageContent='Yes' AND MessageReplyId=?", "7_peer"));
        String xml = outbox(26);
        assertTrue(xml, xml.contains("<cmrid>7_peer</cmrid>") && xml.contains("<cmrt>Lunch+at+noon%3F</cmrt>"));
    }

    @Test
    public void deleteForMeRemovesTheMessage() throws Exception {
        receive("5_peer", "Old news");
        KastChatActivity chat = open();
        select(chat, 0);
        chat.findViewById(R.id.a_kast_Chat_del_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        for (int i = 0; i < 100 && chat.messageAdapter.getCount() > 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(0, rows("MessageUID=?", "5_peer"));
        assertEquals(0, chat.messageAdapter.getCount());
    }

    @Test
    public void privateChatRequestIsAccepted() {
        db.setOneToOneStatus(thread, 1);
        db.insertMessage(thread, "Hi", 0, 0, 0, "h1_me", 0, "", "<lkkast><mtype>26</mtype><cmuid>h1_me</cmuid></lkkast>", "", "", "", 0, "", "");
        KastChatActivity chat = open();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.accept_pv_chatdlg).getVisibility());
        chat.findViewById(R.id.pvchat_accept).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Cursor c = db.getThread(thread);
        c.moveToFirst();
        assertEquals(2, c.getInt(c.getColumnIndex("ChatThreadOneToOneStatus")));
        c.close();
        assertTrue(outbox(34).contains("<cmrtp>2</cmrtp>"));
        // a message held while the chat awaited acceptance goes out now
        assertTrue(outbox(26).contains("<cmuid>h1_me</cmuid>"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatbody_footer).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.accept_pv_chatdlg).getVisibility());
    }

    @Test
    public void heldMessageIsSentWhenThePeerAccepts() {
        KastFixtures.registered();
        db.setOneToOneStatus(thread, 0);
        KastChatActivity chat = open();
        type(chat, "See you");
        assertEquals("", outbox(26));
        KastFixtures.push("<lkkast><msgtype>ONE_TO_ONE_CHAT_REQ_STATUS</msgtype><ctid>peer</ctid><cmrtp>2</cmrtp><cmuid>a_peer</cmuid>"
                + "<cmfn>Peer</cmfn><cmfp>+919876543210</cmfp></lkkast>");
        assertTrue(outbox(26).contains("<cmc>See+you</cmc>"));
        assertEquals(0, rows("PendingXml<>'' AND MessageContent=?", "See you"));
        assertEquals(2, chat.pvChatStatus);
    }

    @Test
    public void botSettingsFromTheServerReachTheChatBot() {
        KastFixtures.registered();
        KastFixtures.push("<lkkast><msgtype>APP_SETTINGS</msgtype><settings>{}</settings><botname>Helper</botname><botaname>live</botaname>"
                + "<botcid>eu-west-1:pool</botcid><botrgn>eu-west-1</botrgn><botvenabled>0</botvenabled></lkkast>");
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

    @Test
    public void threadListShowsLastMessageAndUnreadCount() {
        receive("1_peer", "First");
        receive("2_peer", "Second");
        ChatThreadList list = Robolectric.buildActivity(ChatThreadList.class, new Intent(app, ChatThreadList.class)).setup().get();
        ListView view = (ListView) list.findViewById(R.id.chat_thread_list);
        assertEquals(1, view.getAdapter().getCount());
        View row = view.getAdapter().getView(0, null, view);
        assertEquals("Peer", ((TextView) row.findViewById(R.id.ct_title)).getText().toString());
        assertEquals("Second", ((TextView) row.findViewById(R.id.ct_lastmsg)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.ct_unread)).getText().toString());
    }
}
