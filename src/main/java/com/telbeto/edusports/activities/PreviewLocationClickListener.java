/*
 * Opens MapActivity for a location shown in the preview, passing the stored latitude and longitude
 * strings and marking the source as Message.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class PreviewLocationClickListener implements View.OnClickListener {
	final PreviewKastActivity activity;
	final String latitude;
	final String longitude;
	
	/**
	 * Coordinates are kept as strings exactly as given; no parsing or range check happens here.
	 */
	PreviewLocationClickListener(PreviewKastActivity previewKastActivity, String lat, String log){
		activity = previewKastActivity;
		latitude = lat;
		longitude = log;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity.activity,com.telbeto.edusports.activities.MapActivity.class);
		intent.putExtra("activityFrom","Message");
		intent.putExtra("locationLat", latitude);
		intent.putExtra("locationLong", longitude);
		activity.startActivity(intent);
	}
}
