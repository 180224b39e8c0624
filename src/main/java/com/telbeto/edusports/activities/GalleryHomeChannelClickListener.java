/*
 * On click, opens ChannelViewActivity for the channel in GalleryHomeActivity's static
 * selectedChannelId, passing the subscription and approval status read from the channel database.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

class GalleryHomeChannelClickListener implements View.OnClickListener {
    final GalleryHomeActivity activity;

    GalleryHomeChannelClickListener(GalleryHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing unless the KastInbox fragment is shown or a channel is selected.
        if (activity.currentFragment.equals("KastInbox") || activity.isChannelSelected) {
            // Subscription is checked with the local id from getChannelId, while approval status
            // is queried with selectedChannelId itself.
            long cID = new ChannelDatabase(AppCore.AppState).getChannelId(GalleryHomeActivity.selectedChannelId);
            int approvalStatus = new ChannelDatabase(AppCore.AppState).getApprovalStatus(GalleryHomeActivity.selectedChannelId);
            boolean isSubscribed = new ChannelDatabase(AppCore.AppState).isSubscribed(cID);
            Intent suserProfile = new Intent(activity.getApplicationContext(), ChannelViewActivity.class);
            suserProfile.putExtra("channelID", GalleryHomeActivity.selectedChannelId);
            suserProfile.putExtra("isSubscribed", isSubscribed);
            suserProfile.putExtra("approvalstatus", approvalStatus);
            activity.startActivity(suserProfile);
        }
    }
}
