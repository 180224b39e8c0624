/*
 * Click handler that stops any audio or video player that exists and then opens
 * ChannelViewActivity for the channel of the ChatThreadList it was built with.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.views.AudioPlayer2;
import com.telbeto.edusports.views.VideoPlayerHolder;

class ChannelButtonListener implements View.OnClickListener {
    final ChatThreadList chatList;

    ChannelButtonListener(ChatThreadList lst) {
        chatList = lst;
    }

    @Override
    public void onClick(View view) {
        // Each player is stopped only when its holder instance is non-null, and both are stopped
        // before the channel screen starts.
        if (AudioPlayer2.instance != null) AudioPlayer2.player.stop();
        if (VideoPlayerHolder.instance != null) VideoPlayerHolder.player.stop();
        Intent channelIntent = new Intent(chatList.getApplicationContext(), ChannelViewActivity.class);
        channelIntent.putExtra("channelID", chatList.channelId);
        chatList.startActivity(channelIntent);
    }
}
