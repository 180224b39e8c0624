/*
 * Click listener that keeps a reference to a CabinetExpandableListView but does nothing when a
 * click arrives.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class CabinetClickListener3 implements View.OnClickListener {
    final CabinetExpandableListView view;

    CabinetClickListener3(CabinetExpandableListView cabinetExpandableListView) {
        this.view = cabinetExpandableListView;
    }

    @Override
    public void onClick(View v) {}
}
