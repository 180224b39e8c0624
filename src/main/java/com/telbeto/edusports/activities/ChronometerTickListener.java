/*
 * On every tick, stores the ticking chronometer in the chat activity's recordChronometer field, so
 * that field holds the instance that ticked last.
 */
package com.telbeto.edusports.activities;

import android.widget.Chronometer;

class ChronometerTickListener implements android.widget.Chronometer.OnChronometerTickListener {
    final KastChatActivity kastChatActivity;

    ChronometerTickListener(KastChatActivity activity) {
        kastChatActivity = activity;
    }

    public void onChronometerTick(Chronometer chronometer) {
        kastChatActivity.recordChronometer = chronometer;
    }
}
