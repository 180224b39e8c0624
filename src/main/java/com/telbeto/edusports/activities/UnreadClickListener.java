/*
 * Opens the unread list screen for a result under request code 1111, with the extra requestFrom
 * set to Home. The result returns to the gallery home activity's onActivityResult under that code.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class UnreadClickListener implements View.OnClickListener {
    final GalleryHomeActivity owner;
    UnreadClickListener(GalleryHomeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent openUnreadKasts = new Intent(owner.getApplicationContext(), UnreadActivity.class);
        openUnreadKasts.putExtra("requestFrom", "Home");
        owner.startActivityForResult(openUnreadKasts, 1111);
    }
}
