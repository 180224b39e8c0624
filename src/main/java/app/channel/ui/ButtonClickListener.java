package app.channel.ui;

import android.view.View;

/**
 * Sends every click to toggleSettings with the clicked view, so one listener can serve several
 * buttons.
 */
class ButtonClickListener implements View.OnClickListener
    {
     final SettingsFragment settingsFragment;

     ButtonClickListener(SettingsFragment settings)
     {
      settingsFragment=settings;
     }

     @Override
     public void onClick(View v)
     {
      settingsFragment.toggleSettings(v);
     }
    }
