/*
 * Reacts to directory broadcasts by an int type extra. Type 1 reloads the directory when the
 * changed local channel maps to this screen's server channel. Type 2 closes the screen when its id
 * matches, and type 3 exits the app and closes it.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.ChannelDatabase;

/**
 * Refreshes the directory when its channel's data changes, and closes it
 * when the channel is removed or the app exits.
 */
class DirectoryChangeReceiver extends BroadcastReceiver {
    final DirectoryNewActivity owner;

    DirectoryChangeReceiver(DirectoryNewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type extra defaults to 1, the refresh case.
        switch (intent.getIntExtra("type", 1)) {
            case 1:
                long localChannelId = intent.getLongExtra("localChannelId", 0);
                if (new ChannelDatabase(owner.activityContext).getServerChannelId(localChannelId) == owner.channelId) {
                    owner.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
                    owner.findViewById(R.id.emptyText).setVisibility(View.GONE);
                    // The adapter gets null data and the progress view shows before
                    // DirectoryRefreshRunnable3 refreshes on a new thread.
                    owner.adapter.loadData(null, owner.cursor, false);
                    owner.adapter.notifyDataSetChanged();
                    new Thread(new DirectoryRefreshRunnable3(this)).start();
                }
                break;
            case 2:
                if (intent.getLongExtra("id", 0) == owner.channelId) owner.finish();
                break;
            case 3:
                AppCore.appState.exitApp();
                owner.finish();
                break;
            default:
                break;
        }
    }
}
