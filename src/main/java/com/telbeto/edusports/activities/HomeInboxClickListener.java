package com.telbeto.edusports.activities;

import android.view.View;

import app.shared.common.model.ChannelData;

class HomeInboxClickListener implements View.OnClickListener {
    final HomeActivity activity;

    HomeInboxClickListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void onClick(View view) {
        // Throws NullPointerException when no channel is current; its id, name, type and image
        // open the KastInbox screen.
        ChannelData channelData = activity.channelState.currentChannel;

        activity.openScreen("KastInbox", true,
                channelData.channelId,
                channelData.channelName,
                channelData.channelType, channelData.imageUrl);
    }
}
