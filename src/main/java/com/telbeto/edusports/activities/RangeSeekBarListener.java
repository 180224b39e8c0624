package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Shows the chosen range in km (0 is shown as 1 KM), returns it as "currentRange" and redraws the
 * range circle once the map is ready.
 */
class RangeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MapsActivity activity;
    final TextView label;

    RangeSeekBarListener(MapsActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        label.setText((progress == 0 ? 1 : progress) + " KM ");
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("currentRange", progress));
        if (activity.map != null) {
            activity.showLocationCircle();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
