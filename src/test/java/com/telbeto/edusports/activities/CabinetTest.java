/*
 * Drives the document cabinet screens against a channel stored in the local ChannelDatabase:
 * CabinetExpandableListView (tree, sorting, search, media deletion, sync, download-then-open) and
 * CabinetListActivity (folder navigation and restricted folders). Each test first calls
 * cabinetChannel to store channel 600 with three folders and one file, then changes single columns
 * by SQL to pick the case under test. topRows and rowNamed read the inflated tree by the ids
 * R.id.cab_row and R.id.cab_name. JUnit builds a new instance per test, so the app and db fields
 * are fresh each time.
 */
package com.telbeto.edusports.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import shared.core.app.model.ListItem;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CabinetTest {

    /** Names of the top-level rows shown in the cabinet tree. */
    static List<String> topRows(CabinetExpandableListView cabinet) {
        // The tree is expected as the only child of ll_parent. Its direct children with id cab_row
        // are the top-level rows; any other child views are skipped.
        ViewGroup parent = (ViewGroup) cabinet.findViewById(R.id.ll_parent);
        assertEquals(1, parent.getChildCount());
        ViewGroup tree = (ViewGroup) parent.getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tree.getChildCount(); i++) {
            View row = tree.getChildAt(i);
            if (row.getId() == R.id.cab_row) names.add(((TextView) row.findViewById(R.id.cab_name)).getText().toString());
        }
        return names;
    }

    Context app = RuntimeEnvironment.getApplication();
    ChannelDatabase db = new ChannelDatabase(app);

    /** Channel 600's cabinet: folders Term 10 (restricted, holding the Timetable file), Term 9, Term 2; its local id. */
    long cabinetChannel() {
        Bundle channel = new Bundle();
        // The channel row is stored by saving a KAST bundle that carries only channel fields.
        channel.putString("msgtype", "KAST");
        channel.putLong("serverchannelid", 600);
        channel.putString("channelname", "Documents");
        db.saveKast(channel, "me");
        db.saveFolder(61, 0, 1, 600, "Term 10", "", 1, "", 0);
        db.saveFolder(62, 0, 0, 600, "Term 9", "", 0, "", 0);
        db.saveFolder(63, 0, 0, 600, "Term 2", "", 0, "", 0);
        // The file reuses the channel's fields by cloning, then adds its kast id, its folder 61
        // (Term 10) and its link.
        Bundle file = (Bundle) channel.clone();
        file.putLong("serverkastid", 6101);
        file.putLong("folderid", 61);
        file.putString("title", "Timetable");
        file.putString("url", "http://files.local/timetable.pdf");
        file.putString("description", "Lessons of the week");
        db.saveKast(file, "me");
        // SortOrder 1 gives the ascending order asserted later, and ViewMode 0 is set with it. The
        // local id is returned because the screens take the local id, not 600.
        db.getDatabase().execSQL("UPDATE LK_Channel SET SortOrder=1, ViewMode=0 WHERE ChannelServerID=600");
        return db.getLocalChannelId(600);
    }

    @Test
    public void cabinetShowsFoldersSortsBothWaysAndFindsByName() {
        long channelId = cabinetChannel();

        CabinetExpandableListView cabinet = Robolectric.buildActivity(CabinetExpandableListView.class,
                new Intent(app, CabinetExpandableListView.class).putExtra("channelid", channelId).putExtra("title", "Documents"))
                .setup().get();
        // The order is numeric: "Term 2" comes before "Term 10", which plain string order would
        // reverse.
        assertEquals(java.util.Arrays.asList("Term 2", "Term 9", "Term 10"), topRows(cabinet));

        // SortOrder 2 reverses the tree to Term 10, Term 9, Term 2.
        db.getDatabase().execSQL("UPDATE LK_Channel SET SortOrder=2 WHERE ChannelServerID=600");
        // The loaded items are emptied so refreshView rebuilds the tree from the database under
        // the new order.
        cabinet.allItems.clear();
        cabinet.refreshView();
        assertEquals(java.util.Arrays.asList("Term 10", "Term 9", "Term 2"), topRows(cabinet));

        EditText search = (EditText) cabinet.findViewById(R.id.search_txt);
        // The lowercase query still finds "Timetable", and the hit is shown as a top-level row
        // outside its folder.
        search.setText("timetable");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("Timetable"), topRows(cabinet));
        assertEquals(View.VISIBLE, cabinet.findViewById(R.id.clear_btn).getVisibility());

        // Clearing the search restores the three folders.
        cabinet.findViewById(R.id.clear_btn).performClick();
        assertEquals(3, topRows(cabinet).size());
    }

    @Test
    public void cabinetListOpensFoldersAndLinksAndKeepsRestrictedOnesShut() {
        long channelId = cabinetChannel();
        CabinetListActivity cabinet = Robolectric.buildActivity(CabinetListActivity.class,
                new Intent(app, CabinetListActivity.class).putExtra("channelid", channelId).putExtra("title", "Documents")).setup().get();
        ListView list = (ListView) cabinet.findViewById(R.id.cabinet_list);
        // The list starts at channel level with only the three folders.
        assertEquals(3, list.getAdapter().getCount());
        // Term 10's position depends on the sort order, so it is looked up by name.
        int term10 = 0;
        while (!"Term 10".equals(((ListItem) list.getAdapter().getItem(term10)).name)) term10++;
        // While the channel is not approved, clicking restricted Term 10 leaves the list at the
        // top level.
        list.performItemClick(null, term10, 0);
        assertEquals(3, list.getAdapter().getCount());

        // After approval, loadChannel and refreshList reread the channel, so the same click now
        // opens the folder.
        db.getDatabase().execSQL("UPDATE LK_Channel SET SubscApprovalStatus=1 WHERE ChannelServerID=600");
        cabinet.loadChannel(channelId);
        cabinet.refreshList();
        list.performItemClick(null, term10, 0);
        assertEquals("Timetable", ((ListItem) list.getAdapter().getItem(0)).name);
        assertEquals("Term 10", ((TextView) cabinet.findViewById(R.id.a_h_toolbar_title)).getText().toString());
        // Clicking the file starts a wrapper intent. The inner intent in EXTRA_INTENT views the
        // file's URL.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(cabinet).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://files.local/timetable.pdf", open.getDataString());

        // Back returns from the folder to the channel level and restores the channel title.
        cabinet.onBackPressed();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Documents", ((TextView) cabinet.findViewById(R.id.a_h_toolbar_title)).getText().toString());
    }

    @Test
    public void cabinetMediaAreDeletedFromTheMenu() throws Exception {
        long channelId = cabinetChannel();
        // Records the file as downloaded for kast 6101. The file is then written where the delete
        // expects it: filesDir/LK/<local channel id>/timetable.pdf.
        db.setDownloadedFile("timetable.pdf", db.getKastId(6101));
        java.io.File file = new java.io.File(app.getFilesDir(), "LK/" + channelId + "/timetable.pdf");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "%PDF".getBytes());
        CabinetExpandableListView cabinet = Robolectric.buildActivity(CabinetExpandableListView.class,
                new Intent(app, CabinetExpandableListView.class).putExtra("channelid", channelId).putExtra("title", "Documents")).setup().get();
        shadowOf(cabinet).clickMenuItem(R.id.menu_item_delete_media);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion posted after the confirm button run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, file.exists());
        android.database.Cursor kast = db.getCabinetItemCursor(6101L);
        // Deletion also clears the kast's MediaPath to an empty string.
        assertEquals("", kast.getString(kast.getColumnIndex("MediaPath")));
        kast.close();
    }

    @Test
    public void syncSendsItsRequestToTheServerAndShowsProgress() {
        // Registers the device as "dev-1", which the sync request then carries.
        com.telbeto.edusports.core.KastFixtures.registered();
        long channelId = cabinetChannel();
        CabinetExpandableListView cabinet = Robolectric.buildActivity(CabinetExpandableListView.class,
                new Intent(app, CabinetExpandableListView.class).putExtra("channelid", channelId).putExtra("title", "Documents")).setup().get();
        shadowOf(cabinet).clickMenuItem(R.id.action_sync);
        // The sync request is queued in the outbox with AckType 81, the same number as its mtype.
        android.database.Cursor sent = db.getDatabase().rawQuery("SELECT Content FROM LK_Outbox WHERE AckType=81", null);
        assertEquals(true, sent.moveToFirst());
        // The requestid in the message must match the single LK_SyncRequest row the sync created.
        assertEquals("<lkkast><mtype>81</mtype><deviceid>dev-1</deviceid><channelid>600</channelid><requestid>"
                + db.getDatabase().compileStatement("SELECT RequestID FROM LK_SyncRequest").simpleQueryForLong() + "</requestid></lkkast>", sent.getString(0));
        sent.close();
        assertEquals(true, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Depth-first search for the first cab_row whose name matches, at any depth in the tree; null
     * if none matches.
     */
    static View rowNamed(View view, String name) {
        if (view.getId() == R.id.cab_row && name.equals(((TextView) view.findViewById(R.id.cab_name)).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowNamed(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void cabinetFileIsDownloadedThenOpened() throws Exception {
        // A temporary directory holding the PDF, served by the local server so the download has
        // real content.
        java.io.File served = java.nio.file.Files.createTempDirectory("served").toFile();
        java.nio.file.Files.write(new java.io.File(served, "timetable.pdf").toPath(), "%PDF week".getBytes());
        standin.ApiServerStandIn server = new standin.ApiServerStandIn(0, served);
        try {
            ChatTest.clearFileProviderRoots();
            long channelId = cabinetChannel();
            // Points the kast's URL at the local server.
            db.getDatabase().execSQL("UPDATE LK_Kast SET URL=? WHERE KastServerID=6101", new Object[]{server.url("/timetable.pdf")});
            // Unrestricting the folder and setting defaultState 1 make the Timetable row present
            // in the tree, so rowNamed can find it.
            db.getDatabase().execSQL("UPDATE LK_Folder SET IsRestricted=0, defaultState=1 WHERE serverId=61");
            CabinetExpandableListView cabinet = Robolectric.buildActivity(CabinetExpandableListView.class,
                    new Intent(app, CabinetExpandableListView.class).putExtra("channelid", channelId).putExtra("title", "Documents")).setup().get();
            View row = rowNamed(cabinet.findViewById(R.id.ll_parent), "Timetable");
            row.performClick();
            java.io.File local = null;
            // The download runs in the background and lands in a subdirectory of
            // filesDir/LK/Cabinet. This polls up to 100 times at 50 ms (5 s) for the first file
            // there.
            for (int i = 0; i < 100 && (local == null || !local.isFile()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                java.io.File[] got = new java.io.File(app.getFilesDir(), "LK/Cabinet").listFiles();
                if (got != null && got.length > 0 && got[0].listFiles().length > 0) local = got[0].listFiles()[0];
            }
            assertEquals("%PDF week", new String(java.nio.file.Files.readAllBytes(local.toPath())));
            shadowOf(Looper.getMainLooper()).idle();
            // With the file now on disk, the same click opens it as application/pdf instead of
            // downloading.
            row.performClick();
            Intent open = shadowOf(cabinet).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("application/pdf", open.getType());
        } finally {
            server.stop();
        }
    }
}
