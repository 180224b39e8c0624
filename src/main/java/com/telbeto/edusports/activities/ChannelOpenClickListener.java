/*
 * Click handler that opens the channel view for the home screen's selected channel. It passes the
 * channel's local id, its subscription flag and its approval status, all read from the channel
 * database.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

class ChannelOpenClickListener implements View.OnClickListener {
    final HomeActivity activity;

    ChannelOpenClickListener(HomeActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View view) {
        // Acts only while the KastInbox fragment is shown or a channel is selected; otherwise the
        // click does nothing.
        if (this.activity.currentFragment.equals("KastInbox") || this.activity.isChannelSelected) {
            // The subscription lookup is keyed by the server id, so the server id is read first
            // from the local selected id.
            long channelServerId = (new ChannelDatabase(AppCore.instance)).getChannelServerId(HomeActivity.selectedChannelId);
            int approvalStatus = (new ChannelDatabase(AppCore.instance)).getApprovalStatus(HomeActivity.selectedChannelId);
            boolean subscribed = (new ChannelDatabase(AppCore.instance)).isSubscribed(channelServerId);
            Intent intent = new Intent(this.activity.getApplicationContext(), ChannelViewActivity.class);
            intent.putExtra("channelID", HomeActivity.selectedChannelId);
            intent.putExtra("isSubscribed", subscribed);
            intent.putExtra("approvalstatus", approvalStatus);
            this.activity.startActivity(intent);
        }

    }
}
