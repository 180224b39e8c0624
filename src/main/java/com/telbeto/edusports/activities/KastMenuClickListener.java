package com.telbeto.edusports.activities;

import android.view.View;

/**
 * Opens the selector menu anchored to the anchor view when tapped.
 */
class KastMenuClickListener implements View.OnClickListener {
    final KastActivity owner;

    KastMenuClickListener(KastActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The menu is anchored to owner.anchorView, not to the tapped view.
        owner.showMenu(owner.anchorView, 1);
    }
}
