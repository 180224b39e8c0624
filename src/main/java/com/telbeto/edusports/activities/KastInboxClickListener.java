package com.telbeto.edusports.activities;

import android.view.View;

import app.channel.model.ChannelData;

class KastInboxClickListener implements View.OnClickListener {

    final GalleryHomeActivity activity;

    KastInboxClickListener(GalleryHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ChannelData channelData = activity.channelInfo.channel;
        // Opens the KastInbox fragment with the current channel's id, name, server id and description.
        activity.showFragment("KastInbox", true, channelData.channelId, channelData.name, channelData.serverChannelId, channelData.pageTitle);
    }
}
