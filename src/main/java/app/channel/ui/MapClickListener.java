/*
 * Opens MapActivity at the given coordinates, then records an action row in ChannelDatabase for
 * the current kast.
 */
package app.channel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telbeto.edusports.activities.MapActivity;
import com.telbeto.edusports.core.ChannelDatabase;

class MapClickListener implements View.OnClickListener {
	ContactFragment owner;
	String latitude;
	String longitude;
	MapClickListener(ContactFragment owner, String latitude, String longitude) {
		this.owner = owner;
		this.latitude = latitude;
		this.longitude = longitude;
	}
    @Override
    public void onClick(View v) {
        Intent mapIntent = new Intent(owner.getActivity(), MapActivity.class);
        // The extras keys and the "Message" origin tag are what MapActivity is handed; the
        // coordinates stay strings, exactly as they were given to the constructor.
        mapIntent.putExtra("activityFrom", "Message");
        mapIntent.putExtra("locationLat", latitude);
        mapIntent.putExtra("locationLong", longitude);
        owner.startActivity(mapIntent);
        // The action is logged after the activity is started. It carries the fixed code and type
        // shown here, plus the fragment's kastServerId.
        Bundle action = new Bundle();
        action.putString("actioncode", "005");
        action.putLong("actiontid", owner.kastServerId);
        action.putInt("actionttype", 2);
        new ChannelDatabase(owner.getActivity()).addAction(action);
    }
}
