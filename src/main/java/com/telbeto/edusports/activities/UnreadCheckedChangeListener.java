/*
 * Checkbox listener that passes the new checked state to the activity's selectAll, then notifies
 * the adapter so the list redraws.
 */
package com.telbeto.edusports.activities;

import android.widget.CompoundButton;

class UnreadCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final UnreadActivity activity;

    UnreadCheckedChangeListener(UnreadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.selectAll(isChecked);
        activity.adapter.notifyDataSetChanged();
    }
}
