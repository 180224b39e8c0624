/*
 * Forwards every click on its view to the settings fragment's toggleSettings, passing the clicked
 * view along.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.view.View;

public class ButtonClickListener implements View.OnClickListener
    {
     final SettingsFragment settingsFragment;

     public ButtonClickListener(SettingsFragment settings)
     {
      settingsFragment=settings;
     }

     @Override
     public void onClick(View v)
     {
      settingsFragment.toggleSettings(v);
     }
    }
