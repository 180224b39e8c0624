/*
 * Mirrors a notification toggle into a second switch and into storage: switchView takes the new
 * checked state as both its checked and its enabled state, and ChannelDatabase stores 1 for on and
 * 0 for off.
 */
package com.telbeto.edusports.activities;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.telbeto.edusports.core.ChannelDatabase;

class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final NotificationActivity activity;
    final SwitchCompat switchView;
    final ChannelDatabase store;

    NotificationSwitchListener(NotificationActivity notificationActivity, SwitchCompat switchCompat, ChannelDatabase channelDatabase) {
        activity = notificationActivity;
        switchView = switchCompat;
        store = channelDatabase;
    }

    @Override
    public void onCheckedChanged(
            CompoundButton button,
            boolean isChecked) {
        // Example: turning the toggle off disables and unchecks switchView and stores 0.
        switchView.setEnabled(isChecked);
        switchView.setChecked(isChecked);

        store.setNotificationEnabled(isChecked ? 1 : 0);
    }
}
