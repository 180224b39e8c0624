/*
 * Starts the channel view screen for the activity's current channel, passing its local id,
 * subscription flag and approval status as extras.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class ChannelViewClickListener implements View.OnClickListener {
        final DirectoryNewActivity activity;

        ChannelViewClickListener(DirectoryNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Open Selected entry in new activity

            Intent intehcs = new Intent(activity.getApplicationContext(), ChannelViewActivity.class);
            intehcs.putExtra("channelID",activity.localChannelId);
            intehcs.putExtra("isSubscribed", activity.isSubscribed);
            intehcs.putExtra("approvalstatus", activity.approvalStatus);
            // The "finish" extra is set to true for ChannelViewActivity to read; this listener
            // does not finish its own activity.
            intehcs.putExtra("finish", true);
            activity.startActivity(intehcs);

        }
    }
