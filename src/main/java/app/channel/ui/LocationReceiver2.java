/*
 * Delivers a location-fix broadcast to the contact fragment, serving two separate waits. A global
 * pending flag reloads the form entries with the new coordinates. The fragment's own flag sends
 * its stored key and value together with the location. One broadcast can serve both waits.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppState;
import com.telbeto.edusports.core.basecore.ChannelCounter;
import com.telbeto.edusports.views.FormView;

class LocationReceiver2 extends BroadcastReceiver {
	final ContactFragment parent;

	LocationReceiver2(ContactFragment b) {
		this.parent = b;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppState.instance.locationPending) {
			parent.latitude = intent.getStringExtra("latitude");
			parent.longitude = intent.getStringExtra("longitude");

			FormView formView = parent.formPlayer;
			ChannelCounter channelCounter = new ChannelDatabase(AppState.instance);

			formView.setFormEntries(true, channelCounter.getFormEntries(parent.kastServerId, parent.channelServerId, parent.formId));

			// Location updates keep running only if tracking is enabled in the database. Each flag
			// is cleared after its wait has been served.
			if (!new ChannelDatabase(context).isLocationTrackingEnabled()) {
				AppState.instance.stopLocationUpdates();
			}
			AppState.instance.locationPending = false;
		}

		if (parent.waitingForLocation) {
			parent.sendWithLocationJson(parent.locationKey, parent.locationValue, intent.getStringExtra("latitude"), intent.getStringExtra("longitude"));

			if (!new ChannelDatabase(context).isLocationTrackingEnabled()) {
				AppState.instance.stopLocationUpdates();
			}
			parent.waitingForLocation = false;
		}
	}
}
