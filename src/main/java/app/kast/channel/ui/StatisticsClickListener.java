/*
 * Passes each tap on the statistics button to the stats view's toggle. The listener keeps no state
 * of its own, so the view decides whether to show or hide.
 */
package app.kast.channel.ui;

import android.view.View;

import com.telbeto.edusports.views.ChannelStatsView;

/** The statistics button shows or hides the channel's statistics. */
class StatisticsClickListener implements View.OnClickListener {
    final SettingsFragment owner;
    final ChannelStatsView statsView;

    StatisticsClickListener(SettingsFragment owner, ChannelStatsView statsView) {
        this.owner = owner;
        this.statsView = statsView;
    }

    @Override
    public void onClick(View v) {
        statsView.toggle();
    }
}
