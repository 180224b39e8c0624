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
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.LKApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = LKApp.class)
public class CabinetTest {

    /** Names of the top-level rows shown in the cabinet tree. */
    static List<String> topRows(CabinetExpandableListView cabinet) {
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

    @Test
    public void cabinetShowsFoldersSortsBothWaysAndFindsByName() {
        Context app = RuntimeEnvironment.getApplication();
        ChannelDatabase db = new ChannelDatabase(app);
        Bundle channel = new Bundle();
        channel.putString("msgtype", "KAST");
        channel.putLong("serverchannelid", 600);
        channel.putString("channelname", "Documents");
        db.saveKast(channel, "me");
        db.saveFolder(61, 0, 0, 600, "Term 10", "", 1, "", 0);
        db.saveFolder(62, 0, 0, 600, "Term 9", "", 0, "", 0);
        db.saveFolder(63, 0, 0, 600, "Term 2", "", 0, "", 0);
        Bundle file = (Bundle) channel.clone();
        file.putLong("serverkastid", 6101);
        file.putLong("folderid", 61);
        file.putString("title", "Timetable");
        file.putString("url", "http://files.local/timetable.pdf");
        file.putString("description", "Lessons of the week");
        db.saveKast(file, "me");
        long channelId = db.getLocalChannelId(600);
        db.getDatabase().execSQL("UPDATE LK_Channel SET SortOrder=1, ViewMode=0 WHERE ChannelServerID=600");

        CabinetExpandableListView cabinet = Robolectric.buildActivity(CabinetExpandableListView.class,
                new Intent(app, CabinetExpandableListView.class).putExtra("channelid", channelId).putExtra("title", "Documents"))
                .setup().get();
        assertEquals(java.util.Arrays.asList("Term 2", "Term 9", "Term 10"), topRows(cabinet));

        db.getDatabase().execSQL("UPDATE LK_Channel SET SortOrder=2 WHERE ChannelServerID=600");
        cabinet.allItems.clear();
        cabinet.refreshView();
        assertEquals(java.util.Arrays.asList("Term 10", "Term 9", "Term 2"), topRows(cabinet));

        EditText search = (EditText) cabinet.findViewById(R.id.search_txt);
        search.setText("timetable");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("Timetable"), topRows(cabinet));
        assertEquals(View.VISIBLE, cabinet.findViewById(R.id.clear_btn).getVisibility());

        cabinet.findViewById(R.id.clear_btn).performClick();
        assertEquals(3, topRows(cabinet).size());
    }
}
