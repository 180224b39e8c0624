/*
 * Exercises the app's file and media screens under Robolectric: the document picker, the channel
 * image gallery and its full-screen viewer, the players, chat attachment rows and kast media
 * downloads. Tests write real files under the app or external storage directories and seed the
 * channel database; downloads are fetched over HTTP from a local server fed from a temporary
 * directory. Because work finishes on the main looper or on background threads, tests poll with
 * waitFor, which idles the looper between checks, before asserting. The gallery and audioThumb
 * helpers build the shared fixtures that several tests start from.
 */
package com.telbeto.edusports.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.views.FileItemView;
import com.telbeto.edusports.views.ThumbMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.channel.model.ChannelRecord;
import lib.kast.app.model.ChatMessage;
import standin.ApiServerStandIn;
import standin.AppServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MediaFilesTest {

    /**
     * Polls up to 100 times, about 50 ms apart (roughly five seconds), idling the main looper each
     * round so posted callbacks can change the condition. It does not fail on timeout; the
     * caller's next assertions catch that.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs callbacks posted in the same round the condition became true, such as
        // view updates after a status change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void write(File file, String text) throws Exception {
        // Parent folders are created first so nested paths such as Reports/notes.pdf can be
        // written; the mkdirs result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void pickedDocumentIsReturned() throws Exception {
        // External storage must read as mounted for the picker to scan
        // getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File doc = new File(Environment.getExternalStorageDirectory(), "Reports/notes.pdf");
        write(doc, "%PDF");
        // A second file at the root that is not a PDF; the count of 1 below shows the browser
        // lists only the nested document and skips this one.
        write(new File(Environment.getExternalStorageDirectory(), "song.mp3"), "ID3");
        final DocBrowserActivity activity = Robolectric.buildActivity(DocBrowserActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.a_file_list);
        // The adapter is set only once the scan finishes, so the test waits for it rather than
        // reading the list at once.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());

        // Picking the single row must hand the file's path back as the result data and close the
        // picker.
        list.performItemClick(list, 0, list.getAdapter().getItemId(0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(doc.getAbsolutePath(), shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(activity.isFinishing());
    }

    /** The Images tab of the gallery of channel 410, with these downloaded pictures. */
    static RecyclerView gallery(String... names) throws Exception {
        // Saves one kast per name in server channel 410 with server kast ids 4101, 4102 and so on,
        // records each as downloaded and writes its file under files/LK/<local channel id>/; e.g.
        // three names give ids 4101 to 4103.
        Context app = RuntimeEnvironment.getApplication();
        ChannelDatabase db = new ChannelDatabase(app);
        Bundle kast = new Bundle();
        kast.putString("msgtype", "KAST");
        kast.putLong("serverchannelid", 410);
        kast.putString("channelname", "Photos");
        kast.putInt("urltype", 2);
        for (int i = 0; i < names.length; i++) {
            kast.putLong("serverkastid", 4101 + i);
            kast.putString("title", names[i]);
            kast.putString("url", "http://media.local/" + names[i]);
            db.saveKast(kast, "me");
            db.setDownloadedFile(names[i], db.getKastId(4101 + i));
            // The file path uses the local channel id, not the server id, so it is looked up after
            // the first save has created the channel.
            write(new File(app.getFilesDir(), "LK/" + db.getLocalChannelId(410) + "/" + names[i]), "jpeg");
        }
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("Channel_ID", db.getLocalChannelId(410))).setup().get();
        // Idling lets the fragments load their lists before the first fragment, the Images tab, is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment images = activity.getSupportFragmentManager().getFragments().get(0);
        // The empty-state view must be hidden, otherwise the seeded pictures were not found.
        assertEquals(View.GONE, images.getView().findViewById(R.id.gallery_empty).getVisibility());
        return (RecyclerView) images.getView().findViewById(R.id.gallery_list);
    }

    @Test
    public void galleryListsTheChannelsImages() throws Exception {
        assertEquals(1, gallery("day.jpg").getAdapter().getItemCount());
    }

    /** A picture opened full screen from the gallery is deleted; the one after it takes its place. */
    @Test
    public void fullScreenImageFromTheGalleryIsDeleted() throws Exception {
        RecyclerView grid = gallery("a.jpg", "b.jpg", "c.jpg");
        assertEquals(3, grid.getAdapter().getItemCount());
        // Without a measure and layout pass the RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap on b.jpg (position 1) starts the viewer; the captured intent is replayed to
        // build it, so the viewer opens on that same position.
        Intent full = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
        FullScreenImageAMainActivity viewer = Robolectric.buildActivity(FullScreenImageAMainActivity.class, full).setup().get();
        assertEquals(1, viewer.imagePager.getCurrentItem());
        String shown = viewer.mediaList.get(1).filePath, next = viewer.mediaList.get(2).filePath;
        // Deleting removes the file from disk and the list; the pager stays at index 1, which now
        // holds c.jpg, the entry that was at index 2.
        viewer.findViewById(R.id.delete).performClick();
        assertFalse(new File(shown).exists());
        assertEquals(2, viewer.mediaList.size());
        assertEquals(1, viewer.imagePager.getCurrentItem());
        assertEquals(next, viewer.mediaList.get(1).filePath);
    }

    /** The players open when their optional extras are absent: YouTube reports it cannot play, the image viewer stays empty. */
    @Test
    public void playersOpenWithoutTheirOptionalExtras() {
        Context app = RuntimeEnvironment.getApplication();
        // Only the video id is given, so the player reports its error through a toast.
        Robolectric.buildActivity(YoutubeActivity.class, new Intent(app, YoutubeActivity.class).putExtra("videoid", "abc")).setup();
        assertEquals(app.getString(R.string.player_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No media path extra is supplied, so the image view is expected to hold no drawable.
        MediaPlayerActivity viewer = Robolectric.buildActivity(MediaPlayerActivity.class, new Intent(app, MediaPlayerActivity.class)
                .putExtra("urlContent", 1).putExtra("urlType", 2)).setup().get();
        assertEquals(null, ((android.widget.ImageView) viewer.findViewById(R.id.a_mediaplayer_img)).getDrawable());
    }

    @Test
    public void fileRowDownloadsTheAttachmentAndShowsItDone() throws Exception {
        // Files in this temporary directory are what the local HTTP server serves, so the
        // download's bytes can be compared with them.
        File served = Files.createTempDirectory("served").toFile();
        write(new File(served, "minutes.pdf"), "%PDF minutes");
        ApiServerStandIn server = new ApiServerStandIn(0, served);
        try {
            Context app = RuntimeEnvironment.getApplication();
            View row = LayoutInflater.from(app).inflate(R.layout.file_item, null);
            // The attachment's URL points at the local server; the file name and chat id 3 decide
            // where the copy lands, LK/Chat/3/minutes.pdf.
            final ChatMessage item = new ChatMessage(7, 3, 4, "minutes.pdf", "", "", "", 0, 0, "Ann", "", "", "", "",
                    "minutes.pdf", 0, 0, "uid7", 0, 0, 0, 0, 0, 12, 0, 0, 0, server.url("/minutes.pdf"), 0, "", 0, "", "", "");
            FileItemView fileRow = new FileItemView(app, row, 1, 1, "minutes.pdf", 3, 7, "", 12);
            fileRow.bind(item);
            assertEquals(View.VISIBLE, row.findViewById(R.id.pp_download).getVisibility());
            final List<String> done = new ArrayList<>();
            // The receiver is registered before the click so the success broadcast cannot be
            // missed; it records itemId and fileName as one string.
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    done.add(intent.getLongExtra("itemId", 0) + " " + intent.getStringExtra("fileName"));
                }
            }, new IntentFilter("DownloadManager.Action.Success"));

            row.findViewById(R.id.pp_download).performClick();
            final File local = new File(app.getFilesDir(), "LK/Chat/3/minutes.pdf");
            // Waits until the item's download status reaches 2, then checks the file's contents
            // and that both the download button and the progress ring are hidden.
            waitFor(() -> item.mediaDownloadStatus == 2);
            assertEquals("%PDF minutes", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
            assertEquals(View.GONE, row.findViewById(R.id.pp_download).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.pp_donut_progress).getVisibility());
            // Exactly one success broadcast, for message 7, must have been sent.
            assertEquals(Arrays.asList("7 minutes.pdf"), done);
        } finally {
            server.stop();
        }
    }

    /** A download the closed app left running starts again once when its row is shown; a second row of it only shows progress. */
    @Test
    public void interruptedDownloadResumesOnce() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        write(new File(served, "plan.pdf"), "%PDF plan");
        ApiServerStandIn server = new ApiServerStandIn(0, served);
        try {
            Context app = RuntimeEnvironment.getApplication();
            final ChatMessage item = new ChatMessage(8, 3, 4, "plan.pdf", "", "", "", 0, 0, "Ann", "", "", "", "",
                    "plan.pdf", 0, 0, "uid8", 0, 0, 0, 1, 0, 9, 0, 0, 0, server.url("/plan.pdf"), 0, "", 0, "", "", "");
            // Binding a row alone starts this download again without any tap; the test then waits
            // for status 2 and the file on disk.
            new FileItemView(app, LayoutInflater.from(app).inflate(R.layout.file_item, null), 1, 1, "plan.pdf", 3, 8, "", 9).bind(item);
            waitFor(() -> item.mediaDownloadStatus == 2);
            assertTrue(new File(app.getFilesDir(), "LK/Chat/3/plan.pdf").isFile());

            // Putting the status back to 1 makes the item look still in progress for a second row
            // of the same message.
            item.mediaDownloadStatus = 1;
            View again = LayoutInflater.from(app).inflate(R.layout.file_item, null);
            new FileItemView(app, again, 1, 1, "plan.pdf", 3, 8, "", 9).bind(item);
            assertEquals(View.VISIBLE, again.findViewById(R.id.pp_donut_progress).getVisibility());
            // The second bind shows progress but leaves the status at 1, so it does not start
            // another download.
            assertEquals(1, item.mediaDownloadStatus);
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
                // The per-channel media preference is switched off before the first push and on
                // before the second, so each arriving kast sees a different setting.
                AppCore.prefs.edit().putBoolean("mediadl_3_1", name.equals("on")).commit();
                // Server kast ids are 4200 plus the name's length: off gives 4203 and on gives
                // 4202, which is why the checks below query 4202.
                KastFixtures.push(AppServerStandIn.kast(420, 4200 + name.length(), name).replace("<urltype>0</urltype>",
                        "<urltype>2</urltype><url>" + server.url("/" + name + ".jpg") + "</url>"));
            }
            final long channelId = db.getLocalChannelId(420);
            // the queue runs in order: once the second image is recorded, the first would have been too
            waitFor(() -> db.getChannelRecords(channelId, "2", false).get(0).mediaPath.equals("on.jpg"));
            assertEquals("jpeg on", new String(Files.readAllBytes(new File(app.getFilesDir(), "LK/" + channelId + "/on.jpg").toPath()), "UTF-8"));
            // The other record keeps an empty media path and no off.jpg file is written, showing
            // that the image pushed with the setting off was not fetched.
            assertEquals("", db.getChannelRecords(channelId, "2", false).get(1).mediaPath);
            assertEquals(2, KastFixtures.number("SELECT IsMediaDownloading FROM LK_Kast WHERE KastServerID=4202"));
            assertFalse(new File(app.getFilesDir(), "LK/" + channelId + "/off.jpg").exists());
        } finally {
            server.stop();
        }
    }

    /** A kast page's media, tapped, comes down as the kast's download; the open gallery tab lists it once told. */
    @Test
    public void kastPageDownloadIsRecordedAndShownInTheOpenGallery() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        write(new File(served, "b.jpg"), "jpeg b");
        ApiServerStandIn server = new ApiServerStandIn(0, served);
        try {
            Context app = RuntimeEnvironment.getApplication();
            KastFixtures.registered();
            // Kast 4110 is pushed into channel 410, the same channel the gallery helper seeds with
            // a.jpg, so its download should join that open gallery tab.
            KastFixtures.push(AppServerStandIn.kast(410, 4110, "b").replace("<urltype>0</urltype>",
                    "<urltype>2</urltype><url>" + server.url("/b.jpg") + "</url>"));
            RecyclerView grid = gallery("a.jpg");
            final List<Long> done = new ArrayList<>();
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    done.add(intent.getLongExtra("itemId", 0));
                }
            }, new IntentFilter("DownloadManager.Action.Success"));
            KastActivity pager = KastFixtures.open(KastActivity.class, new Intent(app, KastActivity.class).putExtra("requestFrom", "Inbox")
                    .putExtra("kastID", new ChannelDatabase(app).getKastId(4110)));
            // Tapping the kast page's media thumbnail starts the download.
            pager.findViewById(R.id.ThumbMedia).performClick();
            // the tab reloads as soon as the broadcast comes, before the test would see the row written
            for (long end = System.currentTimeMillis() + 5000; done.isEmpty() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, grid.getAdapter().getItemCount());
            // The kast row records the download as state 2 with UploadState 0.
            assertEquals(2, KastFixtures.number("SELECT IsMediaDownloading FROM LK_Kast WHERE KastServerID=4110"));
            assertEquals(0, KastFixtures.number("SELECT UploadState FROM LK_Kast WHERE KastServerID=4110"));
        } finally {
            server.stop();
            // Closes whatever KastFixtures opened so it does not carry over into later tests.
            KastFixtures.closeAll();
        }
    }

    /** While one kast audio plays in its thumbnail, a tap on another audio thumbnail plays that one and puts the first back. */
    @Test
    public void secondAudioThumbnailPlaysInsteadOfTheFirst() throws Exception {
        ThumbMediaPlayer first = audioThumb("first.mp3"), second = audioThumb("second.mp3");
        // The second thumbnail's label is read while nothing plays, giving the idle text to
        // compare against.
        String play = ((TextView) second.findViewById(R.id.tp_action)).getText().toString();
        first.performClick();
        second.performClick();
        // isPlaying is a static shared by all thumbnails; it stays true because the second took
        // over playback rather than stopping it.
        assertTrue(ThumbMediaPlayer.isPlaying);
        assertEquals(play, ((TextView) first.findViewById(R.id.tp_action)).getText().toString());
        assertNotEquals(play, ((TextView) second.findViewById(R.id.tp_action)).getText().toString());
        // Stops the second player so playback does not outlive the test.
        second.stopPlayback();
    }

    static ThumbMediaPlayer audioThumb(String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ChannelRecord record = new ChannelRecord();
        // Each thumbnail gets a real file under files/LK/1/ holding a few placeholder bytes.
        record.mediaPath = new File(app.getFilesDir(), "LK/1/" + name).getPath();
        write(new File(record.mediaPath), "ID3");
        // Registers a 5000 ms duration with no preparation delay for this path so the shadow
        // MediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.mediaPath), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ThumbMediaPlayer thumb = new ThumbMediaPlayer(app, null);
        // A one-item mutable list; the null and false arguments are passed through unchanged.
        thumb.setMediaItems(new ArrayList<>(Arrays.asList(record)), null, false);
        return thumb;
    }
}
