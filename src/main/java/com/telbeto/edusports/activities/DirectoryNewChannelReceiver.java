/*
 * Reacts to a broadcast whose serverchannelid long extra matches the activity's channelId; a
 * missing extra reads as 0. On a match it swaps the empty-state spinner for the empty text, loads
 * channels on a new thread via DirectoryNewRunnable and calls refreshList right away without
 * waiting for that thread.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.R;

class DirectoryNewChannelReceiver extends BroadcastReceiver {
    final DirectoryNewActivity owner;

    DirectoryNewChannelReceiver(DirectoryNewActivity directoryNewActivity) {
        this.owner = directoryNewActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra("serverchannelid", 0);

        if (id == owner.channelId) {
            this.owner.findViewById(R.id.emptyProgress).setVisibility(View.GONE);

            this.owner.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);

            new Thread(new DirectoryNewRunnable(this)).start();

            this.owner.refreshList();
        }
    }
}
