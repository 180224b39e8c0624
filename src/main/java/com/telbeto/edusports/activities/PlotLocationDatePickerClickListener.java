/*
 * Click handler that shows a date picker fragment on the activity's support fragment manager under
 * the tag datePicker; each click creates a new fragment instance.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import androidx.fragment.app.DialogFragment;

class PlotLocationDatePickerClickListener implements View.OnClickListener {
    final PlotLocationActivity activity;

    PlotLocationDatePickerClickListener(PlotLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DialogFragment newFragment = new PlotLocationActivity.DatePickerFragment();
        newFragment.show(activity.getSupportFragmentManager(), "datePicker");
    }
}
