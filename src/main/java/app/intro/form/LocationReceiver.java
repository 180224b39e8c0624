package app.intro.form;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppState;

/**
 * LOCATION_UPDATE while the dialog waits for a location (pendingValue = the field's key,
 * pendingTitle = its handle): the fix goes into the form once; updates stop unless tracking is on.
 */
class LocationReceiver extends BroadcastReceiver {
    final IntroFormDialog dialog;

    LocationReceiver(IntroFormDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (dialog.pendingValue.isEmpty()) {
            return;
        }
        dialog.submitLocation(dialog.pendingValue, dialog.pendingTitle, intent.getStringExtra("latitude"), intent.getStringExtra("longitude"));
        if (!new ChannelDatabase(context).isLocationTrackingEnabled()) {
            AppState.instance.stopLocationUpdates();
        }
        dialog.pendingValue = "";
        dialog.pendingTitle = "";
    }
}
