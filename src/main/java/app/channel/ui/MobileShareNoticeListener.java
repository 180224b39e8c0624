/*
 * Shows a short toast through the settings fragment's coreSettings, telling the user that
 * subscribing shares their mobile number with the channel admin.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.view.View;
import android.widget.Toast;

public class MobileShareNoticeListener implements View.OnClickListener {
    final SettingsFragment fragment;

    public MobileShareNoticeListener(SettingsFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        fragment.coreSettings.showToast("Mobile Number will be shared to channel admin on subscription", Toast.LENGTH_SHORT);
    }
}
