/*
 * Click listener that keeps the CabinetExpandableListView it is given; a click on it runs no
 * statements.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class CabinetClickListener implements View.OnClickListener {
    final CabinetExpandableListView view;

    CabinetClickListener(CabinetExpandableListView cabinetExpandableListView) {
        view = cabinetExpandableListView;
    }

    @Override
    public void onClick(View v) {
    }
}
