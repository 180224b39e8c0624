/*
 * Answers a tap on the icon with a short toast about the e-mail requirement; nothing is stored or
 * changed.
 */
package app.kast.channel.ui;

import android.view.View;
import android.widget.Toast;

/** Requirement icon: tells what the subscription needs, nothing more. */
class EmailNoticeListener implements View.OnClickListener {
    final SettingsFragment fragment;

    EmailNoticeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.coreSettings.showToast("Requires a verified e-mail to subscribe", Toast.LENGTH_SHORT);
    }
}
