/*
 * Opens ChannelViewActivity from the cabinet list, passing the list's channelId, isSubscribed and
 * approvalStatus plus a finish flag of true, but only while the list sits at parentId 0.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class ChannelOpenClickListener2 implements View.OnClickListener
{

    final CabinetListActivity activity;


    ChannelOpenClickListener2(CabinetListActivity cabinetlistactivity)
    {
        activity = cabinetlistactivity;
    }

    /**
     * When parentId is nonzero the click is ignored.
     */
    public void onClick(View view)
    {
        // Only the top level of the cabinet opens the channel view
        if(activity.parentId == 0L)
        {
            Intent intent = new Intent(activity.getApplicationContext(), ChannelViewActivity.class);
            intent.putExtra("channelID", activity.channelId);
            intent.putExtra("isSubscribed", activity.isSubscribed);
            intent.putExtra("approvalstatus", activity.approvalStatus);
            intent.putExtra("finish", true);
            activity.startActivity(intent);
        }
    }
}
