/*
 * Stores a notification mute flag with inverted sense: a checked toggle stores 0 through
 * setNotificationMuted and an unchecked one stores 1.
 */
package com.telbeto.edusports.activities;

import android.widget.CompoundButton;

import com.telbeto.edusports.core.ChannelDatabase;

class NotificationUnsetListener implements CompoundButton.OnCheckedChangeListener {
    final NotificationActivity activity;

    final ChannelDatabase store;

    NotificationUnsetListener(NotificationActivity notificationActivity, ChannelDatabase channelDatabase) {
        activity = notificationActivity;

        store = channelDatabase;
    }

    @Override
    public void onCheckedChanged(
            CompoundButton button,
            boolean isChecked) {
        store.setNotificationMuted(isChecked ? 0 : 1);
    }
}
