/*
 * Reacts to broadcasts for an open directory screen according to the int extra "type", which
 * defaults to 1 when absent. Type 1 refreshes the list when the broadcast's local channel maps to
 * this screen's channelId. Type 2 closes the screen when the extra "id" matches it. Type 3 clears
 * the app session and closes the screen whatever the channel.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.ChannelDatabase;

class DirectoryBroadcastReceiver extends BroadcastReceiver {

    final DirectoryActivity activity;

    DirectoryBroadcastReceiver(DirectoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getIntExtra("type", 1)) {
            case 1:
                long localChannelId = intent.getLongExtra("localChannelId", 0);
                // The local channel id is turned into a server channel id through ChannelDatabase
                // before it is compared with the screen's channelId.
                if (new ChannelDatabase(activity).getServerChannelId(localChannelId) == activity.channelId) {
                    // Shows the progress view and hands the adapter null data before the reload
                    // runs on a background thread.
                    activity.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.emptyText).setVisibility(View.GONE);
                    activity.adapter.setData(null, activity.channelList, false);
                    activity.adapter.notifyDataSetChanged();
                    new Thread(new DirectoryReloadRunnable(this)).start();
                }
                break;
            case 2:
                long channelId = intent.getLongExtra("id", 0);
                if (channelId == activity.channelId) {
                    activity.finish();
                }
                break;
            case 3:
                AppCore.AppState.clearSession();
                activity.finish();
                break;
        }
    }
}
