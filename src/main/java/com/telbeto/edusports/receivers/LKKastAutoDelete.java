/*
 * Purges old kasts and keeps the purge recurring. startAutoDelete registers an inexact daily alarm
 * whose broadcast returns to onReceive, and it also purges once at once on a new thread. onReceive
 * purges on a background thread under goAsync. purge walks the joined kast and channel rows and
 * counts each deletion.
 */
package com.telbeto.edusports.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Deletes the kasts of channels with auto-delete on (HasAutoDeleteKast) once they are older than
 * the channel's AutoDeleteDays; unread kasts only with AutoDeleteIncludeUnRead, bookmarked ones
 * never. Runs at every start and then once a day.
 */
public class LKKastAutoDelete extends BroadcastReceiver {

    public void startAutoDelete() {
        final Context context = AppCore.AppState;
        // Requesting the same code and intent with FLAG_UPDATE_CURRENT yields the same
        // PendingIntent, so each start replaces the earlier alarm instead of adding one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent daily = PendingIntent.getBroadcast(context, 0, new Intent(context, LKKastAutoDelete.class), flags);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            // The first alarm is a day away because a purge also starts straight away below. RTC
            // alarms do not wake a sleeping device.
            alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, daily);
        }
        new Thread(() -> purge(context)).start();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // goAsync keeps the broadcast alive after onReceive returns, until finish is called once
        // the purge ends.
        final PendingResult result = goAsync();
        new Thread(() -> {
            purge(context);
            result.finish();
        }).start();
    }

    /** Returns the number of kasts deleted. */
    static int purge(Context context) {
        ChannelDatabase database = new ChannelDatabase(context);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        int deleted = 0;
        try (Cursor c = database.getDatabase().rawQuery("SELECT k._id, k.ChannelID, k.ReceivedOn, k.IsRead,"
                + " c.AutoDeleteDays, c.AutoDeleteIncludeUnRead FROM LK_Kast k JOIN LK_Channel c ON c._id = k.ChannelID"
                + " WHERE c.HasAutoDeleteKast = ? AND c.AutoDeleteDays > ? AND k.IsBookMarked = ?", new String[]{"1", "0", "0"})) {
            while (c.moveToNext()) {
                // Example: with AutoDeleteDays 30, the cutoff is now minus 2,592,000,000 ms,
                // written in UTC in the same pattern as ReceivedOn, so the string comparison
                // follows time order.
                String cutoff = format.format(new Date(System.currentTimeMillis() - c.getInt(4) * 86400000L));
                String received = c.getString(2);
                // Rows with a blank ReceivedOn are kept. An unread kast goes only when its channel
                // has AutoDeleteIncludeUnRead set to 1.
                if (received != null && !received.isEmpty() && received.compareTo(cutoff) < 0 && (c.getInt(3) == 1 || c.getInt(5) == 1)) {
                    database.deleteKast(c.getLong(0), c.getLong(1), true);
                    deleted++;
                }
            }
        }
        return deleted;
    }
}
