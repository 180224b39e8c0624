/*
 * Checks how the app's broadcast helpers divide work between the in-app LocalBroadcastManager bus
 * and system-wide broadcasts, and that screens and providers announce their changes there.
 * Recorder keeps every Intent it receives. LocalBroadcastManager delivers through the main looper,
 * so each test runs idle before counting. The tests cover sending and receiving on each bus,
 * unregistering, the unread badge and location broadcasts, and a merged inbox that leaves the bus
 * once AppSettings.mode is not 1.
 */
package com.telbeto.edusports.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.LocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.AppServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's event bus: local broadcasts reach the receivers the screens register. */
@RunWith(RobolectricTestRunner.class)
public class LocalBroadcastTest {

    /**
     * Keeps each received Intent in arrival order so that tests can count them and read their
     * extras.
     */
    static class Recorder extends BroadcastReceiver {
        final List<Intent> got = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            got.add(intent);
        }
    }

    /**
     * Local broadcasts are posted to the main looper; without this step no receiver has run yet.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendBroadcastStaysInTheApp() {
        LKApp app = (LKApp) RuntimeEnvironment.getApplication();
        Recorder local = new Recorder(), global = new Recorder();
        LocalBroadcastManager.getInstance(app).registerReceiver(local, new IntentFilter("NewMsg"));
        // The same action is registered on both buses to show which one each helper uses.
        app.registerReceiver(global, new IntentFilter("NewMsg"));

        // sendBroadcast reaches only the local receiver, with its extras intact.
        AppCore.AppState.sendBroadcast(new Intent("NewMsg").putExtra("serverchannelid", 7L));
        idle();
        assertEquals(1, local.got.size());
        assertEquals(7L, local.got.get(0).getLongExtra("serverchannelid", 0));
        assertEquals(0, global.got.size());

        // With false, sendAppBroadcast reaches the system-wide receiver only; the local count
        // stays at 1.
        AppCore.AppState.sendAppBroadcast(new Intent("NewMsg"), false);
        idle();
        assertEquals(1, local.got.size());
        assertEquals(1, global.got.size());
    }

    @Test
    public void registeredLocalReceiversHearUntilUnregistered() {
        Recorder form = new Recorder();
        // With true on both sides, the receiver and the broadcast use the local bus: the first
        // broadcast is heard, and after unregistering the second is not, so exactly 1 Intent with
        // formid 3 is kept.
        AppCore.AppState.registerLocalReceiver(form, new IntentFilter("LKAPP.FORM.DOWNLOAD"), true);
        AppCore.AppState.sendAppBroadcast(new Intent("LKAPP.FORM.DOWNLOAD").putExtra("formid", 3L), true);
        idle();
        AppCore.AppState.unregisterLocalReceiver(form, true);
        AppCore.AppState.sendBroadcast(new Intent("LKAPP.FORM.DOWNLOAD"));
        idle();
        assertEquals(1, form.got.size());
        assertEquals(3L, form.got.get(0).getLongExtra("formid", 0));
    }

    @Test
    public void unreadChangesReachTheLists() {
        Recorder counts = new Recorder();
        LocalBroadcastManager.getInstance(AppCore.AppState).registerReceiver(counts, new IntentFilter("UPDATE_COUNT"));
        // Sends exactly one UPDATE_COUNT broadcast.
        AppCore.AppState.updateUnreadBadge();
        idle();
        assertEquals(1, counts.got.size());
    }

    @Test
    public void locationFixIsBroadcastAsLocationUpdate() {
        Recorder fixes = new Recorder();
        LocalBroadcastManager.getInstance(AppCore.AppState).registerReceiver(fixes, new IntentFilter("LOCATION_UPDATE"));
        LocationProvider provider = new LocationProvider(AppCore.AppState);
        Location fix = new Location("gps");
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        // Feeding a fix straight into the listener method broadcasts its coordinates as strings
        // (12.5 gives "12.5") and stores them for getLatLng.
        provider.onLocationChanged(fix);
        idle();
        assertEquals(1, fixes.got.size());
        assertEquals("12.5", fixes.got.get(0).getStringExtra("latitude"));
        assertEquals("77.25", fixes.got.get(0).getStringExtra("longitude"));
        assertTrue(provider.getLatLng().latitude == 12.5);
    }

    @Test
    public void mergedInboxLeavesTheLocalBusOutsideMode1() {
        KastFixtures.registered();
        // Pushes the subscription and a kast for server channel 501, so the merged inbox opens
        // with one row to show.
        KastFixtures.deletableKast(501, 9001, "Sports day");
        long channel = new ChannelDatabase(AppCore.AppState).getChannelIdByServerId(501);
        HomeActivity home = KastFixtures.open(HomeActivity.class, new Intent(AppCore.AppState, HomeActivity.class)
                .putExtra("FragmentToPlace", "MergeKast").putExtra("channelID", channel).putExtra("channelServerID", 501L));
        try {
            ListView list = home.findViewById(R.id.fki_kastinobxlist);
            // The row count is taken before any change so that a reload would show as a different
            // count.
            int rows = list.getAdapter().getCount();
            AppSettings.mode = 2;
            // In mode 2, a NewMsg broadcast makes the inbox unregister from the local bus.
            AppCore.AppState.sendBroadcast(new Intent("NewMsg"));
            idle();                      // the inbox takes itself off the local bus
            AppSettings.mode = 1;
            // Back in mode 1, a new kast and a chat broadcast would reload a listening inbox; the
            // unchanged count shows it no longer listens.
            KastFixtures.push(AppServerStandIn.kast(501, 9002, "Prize giving"));
            AppCore.AppState.sendBroadcast(new Intent("KAST.CHAT.NEWMSG").putExtra("ctid", ""));
            idle();
            assertEquals(rows, list.getAdapter().getCount());   // a listening inbox would reload at once
        } finally {
            // AppSettings.mode is static, so it is set back to 1 even if an assertion fails, and
            // every opened screen is closed.
            AppSettings.mode = 1;
            KastFixtures.closeAll();
        }
    }
}
