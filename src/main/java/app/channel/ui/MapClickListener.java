package app.channel.ui;

import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.activities.MapActivity;

class MapClickListener implements View.OnClickListener {
	ItemProgressOwner owner;
	String latitude;
	String longitude;
	MapClickListener(ItemProgressOwner owner, String latitude, String longitude) {
		this.owner = owner;
		this.latitude = latitude;
		this.longitude = longitude;
	}
    @Override
    public void onClick(View v) {
        Intent mapIntent = new Intent(owner.getActivity(), MapActivity.class);
        mapIntent.putExtra("activityFrom", "Message");
        mapIntent.putExtra("locationLat", latitude);
        mapIntent.putExtra("locationLong", longitude);
        owner.startActivity(mapIntent);
        owner.actionLogger.logAction(5, owner.kastId, owner.messageId);
    }
}
