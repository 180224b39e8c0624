/*
 * Starts the location sharing screen for a result under request code 1017, then hides the chat
 * preview. The result returns to the chat activity's onActivityResult under that code.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class LocationButtonListener implements View.OnClickListener {
    final KastChatActivity owner;
    LocationButtonListener(KastChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent locationIntent = new Intent(owner, ShareLocation.class);
        owner.startActivityForResult(locationIntent, 1017);
        owner.hidePreview();
    }
}
