/*
 * Shows a short toast through the settings fragment's coreSettings, telling the user that
 * subscribing to this channel needs approval.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.view.View;
import android.widget.Toast;

public class ApprovalNoticeListener implements View.OnClickListener {
    final SettingsFragment fragment;

    public ApprovalNoticeListener(SettingsFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        fragment.coreSettings.showToast("Channel subscription is on approval based", Toast.LENGTH_SHORT);
    }
}
