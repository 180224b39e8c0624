/*
 * Answers a tap on the icon with a short toast about the location requirement; nothing is stored
 * or changed.
 */
package app.kast.channel.ui;

import android.view.View;
import android.widget.Toast;

/** Requirement icon: tells what the subscription needs, nothing more. */
class LocationNoticeListener implements View.OnClickListener {
    final SettingsFragment fragment;

    LocationNoticeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.coreSettings.showToast("Requires your location to subscribe", Toast.LENGTH_SHORT);
    }
}
