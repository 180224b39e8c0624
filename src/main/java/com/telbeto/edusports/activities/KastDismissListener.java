/*
 * Dismisses the clicked dialog; the stored KastActivity reference is not used by onClick.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

/**
 * Dismisses the dialog.
 */
class KastDismissListener implements DialogInterface.OnClickListener {
    final KastActivity owner;

    KastDismissListener(KastActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
