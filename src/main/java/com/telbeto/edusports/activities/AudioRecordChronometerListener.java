/*
 * On each tick, stores the ticking Chronometer in the activity's chronometer field, so the
 * activity holds the view that last ticked.
 */
package com.telbeto.edusports.activities;

import android.widget.Chronometer;

class AudioRecordChronometerListener implements Chronometer.OnChronometerTickListener {
    final AudioRecordActivity activity;

    AudioRecordChronometerListener(AudioRecordActivity activity) {
        this.activity = activity;
    }

        @Override
    public void onChronometerTick(Chronometer chronometer) {
            activity.chronometer = chronometer;
        }

}
