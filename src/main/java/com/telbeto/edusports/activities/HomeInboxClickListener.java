package com.telbeto.edusports.activities;

import android.view.View;

import app.channel.model.ChannelData;

class HomeInboxClickListener implements View.OnClickListener {
    final HomeActivity activity;

    HomeInboxClickListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void onClick(View view) {
        // Throws NullPointerException when no channel is current; its id, name, server id and
        // description open the KastInbox screen.
        ChannelData channelData = activity.channelInfo.channel;

        activity.openScreen("KastInbox", true,
                channelData.channelId,
                channelData.name,
                channelData.serverChannelId, channelData.pageTitle);
    }
}
