/*
 * Marks the tapped row view as selected and does nothing more; the position and id are ignored and
 * the owning activity is not used.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Highlights a tapped subscriber list item without performing further navigation.
 */
class SubscriberItemClickListener implements AdapterView.OnItemClickListener {
    final SubscriberListActivity owner;

    SubscriberItemClickListener(SubscriberListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        view.setSelected(true);
    }
}
