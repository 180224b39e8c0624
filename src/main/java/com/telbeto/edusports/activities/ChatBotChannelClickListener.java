/*
 * Opens ChannelViewActivity for the chatbot's selected channel, passing the local channel id plus
 * subscription and approval status looked up in ChannelDatabase.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.ChannelDatabase;

/**
 * Opens ChannelViewActivity for the chatbot's selected channel.
 */
class ChatBotChannelClickListener implements View.OnClickListener {
    final ChatBotActivity owner;

    ChatBotChannelClickListener(ChatBotActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Subscription is checked by the server id mapped from the local selectedChannelId, while
        // approval status uses the local id directly; each lookup opens a new ChannelDatabase.
        long serverChannelId = new ChannelDatabase(AppCore.appState).getServerChannelId(owner.selectedChannelId);
        boolean isSubscribed = new ChannelDatabase(AppCore.appState).isSubscribed(serverChannelId);
        int approvalStatus = new ChannelDatabase(AppCore.appState).getApprovalStatus(owner.selectedChannelId);
        Intent intent = new Intent(owner.getApplicationContext(), ChannelViewActivity.class);
        intent.putExtra("channelID", owner.selectedChannelId);
        intent.putExtra("isSubscribed", isSubscribed);
        intent.putExtra("approvalstatus", approvalStatus);
        owner.startActivity(intent);
    }
}
