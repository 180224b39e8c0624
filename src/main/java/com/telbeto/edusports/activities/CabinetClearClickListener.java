package com.telbeto.edusports.activities;

import android.view.View;

/**
 * The clear button of the cabinet search: back to the whole tree.
 */
class CabinetClearClickListener implements View.OnClickListener {
    final CabinetExpandableListView cabinetView;

    CabinetClearClickListener(CabinetExpandableListView cabinetView) {
        this.cabinetView = cabinetView;
    }

    @Override
    public void onClick(View v) {
        cabinetView.clearSearch();
    }
}
