/*
 * Dialog button listener that only hides the soft keyboard. It reaches the settings fragment
 * through the handler's settingsFragment field and uses that fragment's activity at click time.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.content.DialogInterface;

public class CancelDialogListener2 implements DialogInterface.OnClickListener
    {
     final SettingsFragment.SubscribeHandler handler;

     public CancelDialogListener2(SettingsFragment.SubscribeHandler subscribeHandler)
     {
      handler=subscribeHandler;
     }


     @Override
     public void onClick(DialogInterface dialog, int which)
     {
      handler.settingsFragment.coreSettings.setKeyboardVisible(handler.settingsFragment.getActivity(),false);

     }
    }
