/*
 * Broadcast receiver for the kast screen whose int extra type picks the action: 1 reloads the
 * pages after a message deletion in this channel, 2 closes the screen when its channel was
 * removed, and 3 clears the session and closes it. A missing type counts as 1, and types outside 1
 * to 3 do nothing.
 */
package com.telbeto.edusports.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

class KastDeleteReceiver extends BroadcastReceiver {
    final KastActivity activity;

    KastDeleteReceiver(KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra("type", 1)) {
            case 1://message
                // Without the extra the activity's own local channel id is used; the toast appears
                // even when the deletion belongs to another channel.
                long localChannelId=intent.getLongExtra("localChannelId",activity.localChannelId);
                AppCore.AppState.viewUtils.showToast(activity.getString(R.string.kast_delete_text),Toast.LENGTH_SHORT);
                long parentID=new ChannelDatabase(activity).getParentId(localChannelId);
                if (parentID == activity.channelId) {
                    // An existing dialog is reused, so repeated broadcasts do not stack dialogs.
                    if (activity.progressDialog == null) {
                        activity.progressDialog = new ProgressDialog(activity);
                    }
                    activity.progressDialog.setMessage(activity.getString(R.string.loading_text));
                    // When the first page is of a directory channel (type 7), no reload runs here.
                    if(activity.pagerAdapter.channels.size() == 0 || activity.pagerAdapter.channels.get(0).channelType!=7) {
                        activity.progressDialog.show();
                        activity.loadKasts(activity.getIntent(), activity.loadMode);
                        // If the reload leaves no pages the screen finishes instead of showing an
                        // empty pager.
                        if (activity.pagerAdapter.channels.size() == 0) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                            activity.finish();
                        } else {
                            activity.pager.setAdapter(activity.pagerAdapter);
                            activity.pagerAdapter.notifyDataSetChanged();
                            activity.pager.setCurrentItem(activity.pagerAdapter.selectedIndex);
                            if (activity.progressDialog != null) {
                                activity.progressDialog.dismiss();
                                activity.progressDialog = null;
                            }
                        }
                    }
                }
                break;
            case 2:
                long id = intent.getLongExtra("id", 0);
                // The id extra, default 0, is compared with the channel shown; a removal of any
                // other channel leaves this screen open.
                if (id == activity.channelId) {
                    activity.finish();
                }
                break;
            case 3:
                // No channel check here: any type 3 broadcast clears the session.
                AppCore.AppState.clearSession();
                activity.finish();
                break;
        }
    }
}
