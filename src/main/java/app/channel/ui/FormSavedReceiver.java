package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FormSavedReceiver extends BroadcastReceiver {
    final SubscribeFragment channel;

    FormSavedReceiver(SubscribeFragment channel) { this.channel = channel; }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reloads only for the matching form. A missing formid extra reads as 0.
        if(intent.getLongExtra("formid",0)==channel.formId)
            channel.loadIntroForm();
    }
}
