package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.core.basecore.AppSettings;

/**
 * Shows the theme form again when it arrives or changes ("formid" names the form).
 */
class FormDownloadReceiver extends BroadcastReceiver {
    final FormThemeFragment fragment;

    FormDownloadReceiver(FormThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getLongExtra("formid", 0) == AppSettings.formId && fragment.isAdded()) fragment.loadForm();
    }
}
