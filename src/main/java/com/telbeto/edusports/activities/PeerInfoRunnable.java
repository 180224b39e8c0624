/*
 * Runnable that sums the Quantity of every LK_ShoppingBagItem row whose ItemCode equals the
 * activity's remotePeer. It passes the total, as a string, to the form through updateFieldValues
 * with keyList.
 */
package com.telbeto.edusports.activities;

import android.database.Cursor;

import com.telbeto.edusports.core.ChannelDatabase;

/** The quantity of a product (remotePeer) in the shopping bag, handed to the form field keyList. */
class PeerInfoRunnable implements Runnable {
    final ProfileCallbacks callbacks;

    PeerInfoRunnable(ProfileCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        ProfileActivity activity = callbacks.activity;
        long quantity = 0;
        // SQLite's TOTAL returns 0.0 rather than NULL when no row matches, so a product not in the
        // bag reports "0".
        try (Cursor c = new ChannelDatabase(activity).getDatabase().rawQuery(
                "SELECT TOTAL(Quantity) FROM LK_ShoppingBagItem WHERE ItemCode=?", new String[]{activity.remotePeer})) {
            if (c.moveToFirst()) quantity = c.getLong(0);
        }
        activity.formView.updateFieldValues(activity.remotePeer, activity.keyList, String.valueOf(quantity));
    }
}
