/*
 * Copies each multi-choice dialog toggle onto a field of the owning view.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class CabinetMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final CabinetExpandableListView view;

    CabinetMultiChoiceListener(CabinetExpandableListView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The item index is ignored, so whichever item was toggled last sets the flag.
        view.multiChoiceChecked = isChecked;
    }
}
