/*
 * Completes a send that was waiting for a location fix. When the contact fragment has a location
 * request pending, the broadcast's latitude and longitude strings are sent with the stored key and
 * value.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

class LocationReceiver extends BroadcastReceiver
    {

    final ContactFragment fragment;

    LocationReceiver(ContactFragment kastFragment)
    {
        fragment=kastFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts that arrive while nothing is pending are ignored.
        if (fragment.locationPending)
        {
            fragment.sendWithLocationJson(
                    fragment.locationKey,
                    fragment.locationValue,
                    intent.getStringExtra("latitude"),
                    intent.getStringExtra("longitude")
            );

            ChannelDatabase db = new ChannelDatabase(context);
            boolean isActive = db.isLocationEnabled();
            if (!isActive)
            {
                // Stops the location updates when the database says tracking is off.
                AppCore.state.stopLocationUpdates();
            }

            // Cleared last, so one fix serves one pending send and later broadcasts are ignored
            // until the flag is set again.
            fragment.locationPending = false;
        }
    }
}
