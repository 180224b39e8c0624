package com.telbeto.edusports.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.AppServerStandIn;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.LKApp;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.views.FileItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import lib.kast.app.model.ChatMessage;
import standin.ApiServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = LKApp.class)
public class MediaFilesTest {

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void pickedDocumentIsReturned() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File doc = new File(Environment.getExternalStorageDirectory(), "Reports/notes.pdf");
        write(doc, "%PDF");
        write(new File(Environment.getExternalStorageDirectory(), "song.mp3"), "ID3");
        final DocBrowserActivity activity = Robolectric.buildActivity(DocBrowserActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.a_file_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list, 0, list.getAdapter().getItemId(0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(doc.getAbsolutePath(), shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryListsTheChannelsImages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ChannelDatabase db = new ChannelDatabase(app);
        Bundle kast = new Bundle();
        kast.putString("msgtype", "KAST");
        kast.putLong("serverchannelid", 410);
        kast.putString("channelname", "Photos");
        kast.putLong("serverkastid", 4101);
        kast.putString("title", "Sports day");
        kast.putString("url", "http://media.local/day.jpg");
        kast.putInt("urltype", 2);
        db.saveKast(kast, "me");
        long channelId = db.getLocalChannelId(410);
        db.setDownloadedFile("day.jpg", db.getKastId(4101));
        write(new File(app.getFilesDir(), "LK/" + channelId + "/day.jpg"), "jpeg");

        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("Channel_ID", channelId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment images = activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView grid = (RecyclerView) images.getView().findViewById(R.id.gallery_list);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, images.getView().findViewById(R.id.gallery_empty).getVisibility());
    }

    @Test
    public void fileRowDownloadsTheAttachmentAndShowsItDone() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        write(new File(served, "minutes.pdf"), "%PDF minutes");
        ApiServerStandIn server = new ApiServerStandIn(0, served);
        try {
            Context app = RuntimeEnvironment.getApplication();
            View row = LayoutInflater.from(app).inflate(R.layout.file_item, null);
            final ChatMessage item = new ChatMessage(7, 3, 4, "minutes.pdf", "", "", "", 0, 0, "Ann", "", "", "", "",
                    "minutes.pdf", 0, 0, "uid7", 0, 0, 0, 0, 0, 12, 0, 0, 0, server.url("/minutes.pdf"), 0, "", 0, "", "", "");
            FileItemView fileRow = new FileItemView(app, row, 1, 1, "minutes.pdf", 3, 7, "", 12);
            fileRow.bind(item);
            assertEquals(View.VISIBLE, row.findViewById(R.id.pp_download).getVisibility());

            row.findViewById(R.id.pp_download).performClick();
            final File local = new File(app.getFilesDir(), "LK/Chat/3/minutes.pdf");
            waitFor(() -> item.mediaDownloadStatus == 2);
            assertEquals("%PDF minutes", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
            assertEquals(View.GONE, row.findViewById(R.id.pp_download).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.pp_donut_progress).getVisibility());
        } finally {
            server.stop();
        }
    }

    /** A pushed kast with an image on mobile data (Robolectric's network): its image comes down only when switched on. */
    @Test
    public void arrivingKastImageDownloadsOnlyWhenTheSettingAllows() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        write(new File(served, "off.jpg"), "jpeg off");
        write(new File(served, "on.jpg"), "jpeg on");
        ApiServerStandIn server = new ApiServerStandIn(0, served);
        try {
            Context app = RuntimeEnvironment.getApplication();
            final ChannelDatabase db = new ChannelDatabase(app);
            KastFixtures.registered();
            for (String name : new String[]{"off", "on"}) {
                AppCore.prefs.edit().putBoolean("mediadl_3_1", name.equals("on")).commit();
                KastFixtures.push(AppServerStandIn.kast(420, 4200 + name.length(), name).replace("<urltype>0</urltype>",
                        "<urltype>2</urltype><url>" + server.url("/" + name + ".jpg") + "</url>"));
            }
            final long channelId = db.getLocalChannelId(420);
            // the queue runs in order: once the second image is recorded, the first would have been too
            waitFor(() -> db.getChannelRecords(channelId, "2", false).get(0).mediaPath.equals("on.jpg"));
            assertEquals("jpeg on", new String(Files.readAllBytes(new File(app.getFilesDir(), "LK/" + channelId + "/on.jpg").toPath()), "UTF-8"));
            assertEquals("", db.getChannelRecords(channelId, "2", false).get(1).mediaPath);
            assertFalse(new File(app.getFilesDir(), "LK/" + channelId + "/off.jpg").exists());
        } finally {
            server.stop();
        }
    }
}
