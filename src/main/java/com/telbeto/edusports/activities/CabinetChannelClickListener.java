/*
 * Opens the channel view for the channel the cabinet screen shows, passing its id, subscription
 * state and approval status as read from the cabinet view at the moment of the click, plus a
 * finish flag set to true.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class CabinetChannelClickListener implements View.OnClickListener {
    final CabinetExpandableListView cabinetView;

    CabinetChannelClickListener(final CabinetExpandableListView cabinet) {
        this.cabinetView = cabinet;
    }

    @Override
    public void onClick(View v) {
        final Intent channelView = new Intent(this.cabinetView.getApplicationContext(), ChannelViewActivity.class);
        channelView.putExtra("channelID", this.cabinetView.channelId);
        channelView.putExtra("isSubscribed", this.cabinetView.isSubscribed);
        channelView.putExtra("approvalstatus", this.cabinetView.approvalStatus);
        channelView.putExtra("finish", true);
        this.cabinetView.startActivity(channelView);
    }
}
