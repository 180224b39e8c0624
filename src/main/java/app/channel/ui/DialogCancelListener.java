/*
 * When the dialog it is attached to is cancelled, for example by back or an outside touch, opens
 * the home channel list through the handler's settings fragment.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnCancelListener
    {final SettingsFragment.SubscribeHandler handler;

     public DialogCancelListener(SettingsFragment.SubscribeHandler subscribeHandler)
     {
      handler=subscribeHandler;
     }

     @Override
     public void onCancel(DialogInterface dialog)
     {
      handler.settingsFragment.openHomeChannelList();
     }
   }
