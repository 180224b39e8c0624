/*
 * Broadcast receiver that reloads and redisplays the kast pager when an update concerns the
 * channel this activity is showing.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.core.ChannelDatabase;

class KastChannelUpdateReceiver extends BroadcastReceiver {
    final KastActivity activity;

    KastChannelUpdateReceiver(KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0; the local id is mapped to its parent, which is the value
        // compared with channelId.
        long localChannelID=intent.getLongExtra("localChannelId",0);
        long parentID=new ChannelDatabase(activity).getParentId(localChannelID);
        if(parentID==activity.channelId) {
            activity.loadKasts(activity.getIntent(),activity.loadMode);
            // Reattaching and notifying the adapter makes the pager rebuild its pages from the
            // reloaded data before it scrolls to the selected index.
            activity.pager.setAdapter(activity.pagerAdapter);
            activity.pagerAdapter.notifyDataSetChanged();
            activity.pager.setCurrentItem(activity.pagerAdapter.selectedIndex);
            // Clearing the field lets a later broadcast create a fresh dialog.
            if (activity.progressDialog!= null) {
                activity.progressDialog.dismiss();
                activity.progressDialog=null;
            }
        }

    }
}
