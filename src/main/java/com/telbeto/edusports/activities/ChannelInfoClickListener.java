/*
 * Opens the channel view screen when the web store title is clicked. It passes the owning
 * activity's channel row id, subscription flag and approval status as extras, and sets finish to
 * true.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class ChannelInfoClickListener implements View.OnClickListener {
    final WebStoreActivity owner;
    ChannelInfoClickListener(WebStoreActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent channelIntent = new Intent(owner.getApplicationContext(), ChannelViewActivity.class);
        // The values are read from the owner at click time, so they reflect what
        // WebStoreActivity.onCreate loaded from the channel row.
        channelIntent.putExtra("channelID", owner.channelRowId);
        channelIntent.putExtra("isSubscribed", owner.subscribed);
        channelIntent.putExtra("approvalstatus", owner.approvalStatus);
        channelIntent.putExtra("finish", true);
        owner.startActivity(channelIntent);
    }
}
