/*
 * Covers a channel's subscription life cycle. SubscribeActivity queues a subscribe request in the
 * outbox. The server's approval, parsed and processed by XmppClient, marks the channel approved
 * and broadcasts "NewMsg". ChannelViewActivity handles unsubscribing, the per-channel settings and
 * the map range. A channel with an intro form holds its request until the form is submitted.
 * session() resets the XmppClient singleton and restores a registered session as "dev-1" before
 * each test. outbox() reads the queued rows that the assertions check.
 */
package com.telbeto.edusports.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.channel.model.ChannelInfo2;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.LKApp;
import com.telbeto.edusports.core.XmppClient;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.ChatEventHub;
import com.telbeto.edusports.views.FormView;

import app.intro.form.IntroFormDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.AppServerStandIn;

/** Subscribing, the server's answer, unsubscribing and the per-channel settings. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSubscriptionTest {
    Context app;
    ChannelDatabase db;

    @Before
    public void session() throws Exception {
        // One XMPP client per process: a new one for this test's application and database.
        java.lang.reflect.Field client = XmppClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        app = RuntimeEnvironment.getApplication();
        db = new ChannelDatabase(app);
        // Device id "dev-1" and regstatus 1 are enough for restoreSession to load a registered
        // session into the core.
        AppCore.prefs.edit().putString("deviceid", "dev-1").putInt("regstatus", 1).commit();
        AppCore.AppState.core.restoreSession();
    }

    /**
     * The handle is derived from the name: "Chess Club" becomes "chess.club@club", the handle the
     * approval message at 621 uses.
     */
    static ChannelInfo2 channel(long id, String name) {
        ChannelInfo2 c = new ChannelInfo2();
        c.id = id;
        c.name = name;
        c.handle = name.toLowerCase().replace(' ', '.') + "@club";
        c.category = "Games";
        c.type = 1;
        c.logoUrl = "";
        return c;
    }

    /**
     * The activity picks the channel at "position" 0 from the single-entry SearchArrayList.
     */
    static SubscribeActivity open(ChannelInfo2 c) {
        ArrayList<ChannelInfo2> list = new ArrayList<>();
        list.add(c);
        return Robolectric.buildActivity(SubscribeActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class)
                .putExtra("serverChannelID", c.id).putExtra("position", 0).putExtra("requestFrom", "Channels")
                .putExtra("SearchArrayList", list)).setup().get();
    }

    /** Outbox rows (AckType, UID, Content) still to send. */
    List<String[]> outbox() {
        // Columns 3, 4 and 2 of getPendingMessages are reordered into AckType, UID and Content.
        List<String[]> rows = new ArrayList<>();
        Cursor c = db.getPendingMessages();
        while (c.moveToNext()) rows.add(new String[]{c.getString(3), c.getString(4), c.getString(2)});
        c.close();
        return rows;
    }

    @Test
    public void subscribingSendsTheRequestAndTheServersApprovalListsTheChannel() {
        SubscribeActivity screen = open(channel(701, "Chess Club"));
        screen.findViewById(R.id.f_sub_subscribeunsubscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Subscribing queues AckType 14 with UID "SUB" plus the server id, here "SUB701".
        String[] sent = outbox().get(outbox().size() - 1);
        assertEquals("14", sent[0]);
        assertEquals("SUB701", sent[1]);
        assertTrue(sent[2].contains("<channelid>701</channelid>"));
        long local = db.getLocalChannelId(701);
        // Approval status 0 means pending: the channel row exists, but the server has not answered
        // yet.
        assertEquals(0, db.getApprovalStatus(local));
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Collects "NewMsg" local broadcasts so the test can check which channel the approval
        // announced.
        final List<Intent> newMsg = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                newMsg.add(intent);
            }
        }, new IntentFilter("NewMsg"));
        ((LKApp) app).needsRefresh = 0;
        XmppClient client = XmppClient.getInstance(app);
        // The server's approval XML is parsed and processed as if it came over the connection.
        client.processMessage(client.parseXml(AppServerStandIn.subscription(701, "chess.club@club", "Chess Club")), 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, db.getApprovalStatus(local));
        Cursor listed = db.getSubscribedChannels(0);
        boolean found = false;
        while (listed.moveToNext()) found |= listed.getLong(listed.getColumnIndexOrThrow("ChannelServerID")) == 701;
        listed.close();
        assertTrue(found);
        assertEquals(1, ((LKApp) app).needsRefresh);
        assertEquals(701, newMsg.get(0).getLongExtra("serverchannelid", 0));
    }

    /** A subscribed channel as the server's approval stores it; returns its row id. */
    long storeSubscribed(long serverId, String name, int authorType) {
        // Stored as an approval message, which creates the channel row as subscribed. The handle
        // is the lowercased name plus "@club", for example "Books" becomes "books@club".
        Bundle b = new Bundle();
        b.putString("msgtype", "CHANNEL_SUBAPPROVAL");
        b.putLong("serverchannelid", serverId);
        b.putString("channelname", name);
        b.putString("channelhandle", name.toLowerCase() + "@club");
        b.putInt("channeltype", 1);
        b.putInt("authtype", authorType);
        db.saveKast(b, "me");
        return db.getLocalChannelId(serverId);
    }

    /**
     * Opens the channel's info screen as subscribed and approved, which shows the unsubscribe
     * button and the settings.
     */
    static ChannelViewActivity info(long localId) {
        return Robolectric.buildActivity(ChannelViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChannelViewActivity.class)
                .putExtra("channelID", localId).putExtra("isSubscribed", true).putExtra("approvalstatus", 1)).setup().get();
    }

    @Test
    public void unsubscribingSendsTheRequestAndRemovesTheChannelAndItsMedia() throws Exception {
        long local = storeSubscribed(702, "Books", 0);
        Bundle kast = new Bundle();
        kast.putString("msgtype", "KAST");
        kast.putLong("serverchannelid", 702);
        kast.putLong("serverkastid", 7021);
        kast.putString("title", "Reading list");
        db.saveKast(kast, "me");
        // Gives the kast a media file at filesDir/LK/<local id>/list.pdf, so the test can show
        // that unsubscribing deletes it.
        db.getDatabase().execSQL("UPDATE LK_Kast SET MediaPath='list.pdf' WHERE KastServerID=7021");
        File media = new File(app.getFilesDir() + "/LK/" + local + "/list.pdf");
        media.getParentFile().mkdirs();
        assertTrue(media.createNewFile());

        ChannelViewActivity screen = info(local);
        screen.findViewById(R.id.f_sub_subscribeunsubscribe).performClick();
        // Unsubscribing asks for confirmation; nothing is sent until the positive button is
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String[] sent = outbox().get(outbox().size() - 1);
        // Unsubscribing queues AckType 15 with UID "UNSUB702".
        assertEquals("15", sent[0]);
        assertEquals("UNSUB702", sent[1]);
        assertFalse(media.exists());
        assertFalse(db.channelExists(702));
        // getKastId returns 0 because the kast row is gone along with the channel.
        assertEquals(0, db.getKastId(7021));
    }

    @Test
    public void perChannelSettingsPersist() {
        long local = storeSubscribed(703, "Runners", 1);
        db.getDatabase().execSQL("UPDATE LK_Channel SET KastReceiveByUserSetting=1 WHERE _id=" + local);
        ChannelViewActivity screen = info(local);
        ((CheckBox) screen.findViewById(R.id.autodelete)).performClick();
        ((CheckBox) screen.findViewById(R.id.autodeleteunread)).performClick();
        EditText days = (EditText) screen.findViewById(R.id.autodelday);
        // A key-up for 7 is dispatched after setText; the value "7" is what the rebuilt screen
        // reads back.
        days.setText("7");
        days.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7));
        ((CheckBox) screen.findViewById(R.id.autojoingd)).performClick();
        ((CheckBox) screen.findViewById(R.id.channelnotify)).performClick();
        screen.findViewById(R.id.cf_statistics).performClick();
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.cf_stats).getVisibility());

        // A second screen built from the database shows that each change was stored, not just held
        // by the first screen.
        ChannelViewActivity again = info(local);
        assertTrue(((CheckBox) again.findViewById(R.id.autodelete)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.autodeleteunread)).isChecked());
        assertEquals("7", ((EditText) again.findViewById(R.id.autodelday)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.autojoingd)).isChecked());
        // One click leaves notifications off, so they were on for this channel before the click.
        assertFalse(((CheckBox) again.findViewById(R.id.channelnotify)).isChecked());
    }

    @Test
    public void theRangeChosenOnTheMapIsKeptByTheChannelSettings() {
        long local = storeSubscribed(705, "Hikers", 1);
        db.getDatabase().execSQL("UPDATE LK_Channel SET KastReceiveByUserSetting=1, isLocationReq=1 WHERE _id=" + local);
        ChannelViewActivity screen = info(local);
        // The map opens for a result, and its intent is reused below to build MapsActivity.
        screen.findViewById(R.id.vewmap).performClick();
        Intent map = shadowOf(screen).getNextStartedActivityForResult().intent;
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, map).setup().get();
        ((SeekBar) maps.findViewById(R.id.loc_seekbar)).setProgress(25);
        // Finishing sets the activity's result, which is then handed to the settings screen as
        // onActivityResult would receive it.
        maps.finish();
        shadowOf(screen).receiveResult(map, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        assertEquals(25, ((SeekBar) screen.findViewById(R.id.loc_seekbar)).getProgress());
        // A fresh info screen also shows 25, so the range was saved with the channel.
        assertEquals(25, ((SeekBar) info(local).findViewById(R.id.loc_seekbar)).getProgress());
    }

    @Test
    public void aChannelWithAnIntroFormAsksForItAndSendsItWithTheSubscription() throws Exception {
        // Form 55 for channel 704, inserted with all three download statuses at 1.
        db.getDatabase().execSQL("INSERT INTO LK_Form (FormID, ChannelServerID, FormName, HtmlDataBody, ViewHtmlDataBody, XmlDataField,"
                + " FieldDownloadStatus, BodyDownloadStatus, ViewBodyDownloadStatus) VALUES (55, 704, 'About you', '<form></form>', '<p></p>', '<f/>', 1, 1, 1)");
        ChannelInfo2 c = channel(704, "Choir");
        // Together, hasIntro and introFormId tie the channel to form 55, so subscribing shows the
        // intro form first.
        c.hasIntro = 1;
        c.introFormId = 55;
        SubscribeActivity screen = open(c);
        screen.findViewById(R.id.f_sub_subscribeunsubscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        IntroFormDialog dialog = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof IntroFormDialog) dialog = (IntroFormDialog) f;
        }
        assertTrue(dialog != null && dialog.getDialog().isShowing());
        // No subscription for 704 is queued while the form is open.
        assertTrue(outbox().isEmpty() || !outbox().get(outbox().size() - 1)[1].equals("SUB704"));

        // Submit, confirm; the form's script answers with its data.
        dialog.getDialog().findViewById(R.id.submit_btn).performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FormView form = (FormView) dialog.getDialog().findViewById(R.id.introForm);
        // The form's callback is read by reflection, and setFormData hands over the data its
        // script would send.
        java.lang.reflect.Field callback = FormView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((ChatEventHub.ChatEventListener) callback.get(form)).setFormData("<intro>Alto & bass</intro>");
        shadowOf(Looper.getMainLooper()).idle();

        String[] sent = outbox().get(outbox().size() - 1);
        assertEquals("14", sent[0]);
        assertEquals("SUB704", sent[1]);
        // The form data travels URL-encoded inside <intro>. For example, "<" becomes "%3C", "&"
        // becomes "%26" and a space becomes "+".
        assertTrue(sent[2], sent[2].contains("<intro>" + java.net.URLEncoder.encode("<intro>Alto & bass</intro>", "UTF-8") + "</intro>"));
        // The intro dialog is removed once the subscription is sent.
        assertFalse(dialog.isAdded());
    }
}
