/*
 * Flips the activity's showCabinetsOnly flag on each click and relabels the item_view button to
 * name the other mode. It then reopens the current cabinet so the list is rebuilt under the new
 * flag.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.Button;

import com.telbeto.edusports.R;

class CabinetViewToggleListener implements View.OnClickListener {
        final CabinetListActivity activity;

        CabinetViewToggleListener(CabinetListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Both branches reopen the same cabinet; only the flag and the button label differ.
            if (activity.showCabinetsOnly) {
                ((Button) activity.findViewById(R.id.item_view)).setText(R.string.item_view_cab_kast);
                activity.showCabinetsOnly = false;
                activity.openCabinet(activity.currentCabinet);
            } else {
                ((Button) activity.findViewById(R.id.item_view)).setText(R.string.item_view_cab);
                activity.showCabinetsOnly = true;
                activity.openCabinet(activity.currentCabinet);
            }
        }
    }
