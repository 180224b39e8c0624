/*
 * Reloads the settings fragment's intro form when a broadcast reports a saved form, but only if
 * its formid extra equals the fragment's formId. A missing extra reads as 0.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FormSavedReceiver extends BroadcastReceiver {
    final SettingsFragment channel;

    public FormSavedReceiver(SettingsFragment channel) { this.channel = channel; }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getLongExtra("formid",0)==channel.formId)
            channel.loadIntroForm();
    }
}
