package com.telbeto.edusports.views;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;

/**
 * The statistics line of a channel's settings page (R.id.cf_stats): how many kasts of the channel
 * are stored on this device. toggle shows it, counted afresh, or hides it.
 */
public class ChannelStatsView {
    final Activity activity;
    final TextView statsView;
    final long subscriptionId, serverChannelId;

    public ChannelStatsView(Activity activity, View page, long subscriptionId, long serverChannelId) {
        this.activity = activity;
        this.subscriptionId = subscriptionId;
        this.serverChannelId = serverChannelId;
        statsView = (TextView) page.findViewById(R.id.cf_stats);
    }

    public void toggle() {
        if (statsView.getVisibility() == View.VISIBLE) {
            statsView.setVisibility(View.GONE);
            return;
        }
        Cursor kasts = new ChannelDatabase(activity).queryChannel(subscriptionId);
        statsView.setText(activity.getString(R.string.channel_stats, kasts.getCount()));
        kasts.close();
        statsView.setVisibility(View.VISIBLE);
    }
}
