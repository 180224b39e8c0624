/*
 * An ExpiryTimer listener for ProfileActivity whose onExpired ignores the value it receives and
 * does nothing.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.utils.ExpiryTimer;

class ProfileLocationCallback implements ExpiryTimer.ExpiryListener {
	final ProfileActivity profileActivity;

	ProfileLocationCallback(ProfileActivity activity) {
		profileActivity = activity;
	}

	@Override
	public void onExpired(long newValue) {
		// No action on value changes
	}
}
