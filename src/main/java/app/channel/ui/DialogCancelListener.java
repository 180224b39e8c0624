package app.channel.ui;

import android.content.DialogInterface;

/**
 * Cancelling the subscribe dialog returns to the home channel list.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener
    {final SettingsFragment.SubscribeHandler handler;

     DialogCancelListener(SettingsFragment.SubscribeHandler subscribeHandler)
     {
      handler=subscribeHandler;
     }

     @Override
     public void onCancel(DialogInterface dialog)
     {
      handler.settingsFragment.openHomeChannelList();
     }
   }
