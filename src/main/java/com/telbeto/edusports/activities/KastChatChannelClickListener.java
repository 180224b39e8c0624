/*
 * Click handler that opens the channel view for this chat's channel, stopping any shared audio or
 * video playback first; threads of type 5 ignore the click.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.views.AudioPlayer2;
import com.telbeto.edusports.views.VideoPlayerHolder;

class KastChatChannelClickListener implements View.OnClickListener {
    final KastChatActivity activity;

    KastChatChannelClickListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(activity.threadType!=5){
            // The players are static and shared, so stopping them before leaving keeps them from
            // playing on behind the channel screen.
            if(AudioPlayer2.instance!=null){
                AudioPlayer2.player.stop();
            }
            if(VideoPlayerHolder.instance!=null){
                VideoPlayerHolder.player.stop();
            }
            // Subscription is checked on the parent channel, while approval status uses the chat's
            // own channel id; each lookup builds its own ChannelDatabase.
            long parentID=new ChannelDatabase(AppCore.AppState).getParentId(activity.channelId);
            boolean issubscribed=new ChannelDatabase(AppCore.AppState).isSubscribed(parentID);
            int approvalstatus=new ChannelDatabase(AppCore.AppState).getApprovalStatus(activity.channelId);
            // The chat's channel id, the two lookups and a finish flag go as extras to
            // ChannelViewActivity.
            Intent channelintent = new Intent(activity.getApplicationContext(),ChannelViewActivity.class);
            channelintent.putExtra("channelID",activity.channelId);
            channelintent.putExtra("isSubscribed",issubscribed);
            channelintent.putExtra("approvalstatus",approvalstatus);
            channelintent.putExtra("finish",true);
            activity.startActivity(channelintent);
        }
    }
}
