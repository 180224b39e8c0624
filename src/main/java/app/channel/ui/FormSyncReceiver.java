/*
 * Schedules one delayed poll of the owner gallery when a matching broadcast arrives, keeping it at
 * least 3000 ms after the last fetch.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telbeto.edusports.core.ChannelDatabase;

class FormSyncReceiver extends BroadcastReceiver {
  final FormGalleryFragment owner;

  FormSyncReceiver(FormGalleryFragment offMessageGalleryFragment) {
    this.owner = offMessageGalleryFragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    ChannelDatabase channelDatabase = new ChannelDatabase(context);
    long serverChannelID = intent.getLongExtra("serverchannelid", 0);
    int channelType = channelDatabase.getChannelTypeByServerId(serverChannelID);
    // Channels of a type other than 3 react only to the delete and profile-form-change actions.
    // Type 3 also reacts to the other two.
    if (channelType != 3 && !intent.getAction().equals("DELETE_REQUEST") && !intent.getAction().equals("LKAPP.PROFILE.FORM.CHANGE"))
      return;
    int action = -1;
    switch (intent.getAction()) {
      case "DIR_ADV_PROP":
        action = 0;
        break;
      case "LKAPP.PROFILE.FORM.CHANGE":
        action = 1;
        break;
      case "NewMsg":
        action = 2;
        break;
      case "DELETE_REQUEST":
        action = 3;
        break;
    }
    // All four mapped actions share one path. An unmatched action stays -1 and does nothing.
    switch (action) {
      case 0:
      case 1:
      case 2:
      case 3:
        // While owner.handler is non-null, later broadcasts schedule nothing. A poll is posted
        // only when lastSyncTime is still 0.
        if (this.owner.handler == null) {
          this.owner.handler = new Handler();
          if (this.owner.lastSyncTime == 0) {
            if (this.owner.lastFetchTime != 0 && System.currentTimeMillis() - this.owner.lastFetchTime < 3000) {
              // For example, a fetch 1200 ms ago gives a delay of 1800 ms. With no fetch yet, or
              // one 3000 ms or more ago, the delay stays 0 and the poll runs at once.
              this.owner.lastSyncTime = 3000 - (System.currentTimeMillis() - this.owner.lastFetchTime);
            }
            this.owner.handler.postDelayed(new PollRunnable(this), this.owner.lastSyncTime);
          }
        }
        break;
    }

  }
}
