/*
 * Broadcast receiver that acts only on broadcasts whose "serverchannelid" extra matches the
 * cabinet list's server channel id. On a match it closes any progress dialog, swaps the
 * empty-state spinner for the empty text, reloads the current channel and refreshes the list.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.R;

class CabinetChannelReceiver extends BroadcastReceiver {
    final CabinetListActivity cabinetActivity;

    CabinetChannelReceiver(CabinetListActivity cabinetListActivity) {
        super();
        cabinetActivity = cabinetListActivity;
    }

    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra reads as 0, which matches only when channelServerId is
        // also 0.
        long channelSId = intent.getLongExtra("serverchannelid", 0L);
        if(channelSId == cabinetActivity.channelServerId) {
            if(cabinetActivity.progressDialog != null)
                cabinetActivity.progressDialog.dismiss();
                // Only the dismiss depends on the null check; these view, reload and refresh steps
                // run on every id match.
                cabinetActivity.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
                cabinetActivity.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
                cabinetActivity.loadChannel(cabinetActivity.currentChannelId);
                cabinetActivity.refreshList();
        }
    }
}
