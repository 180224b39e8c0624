package com.telbeto.edusports.activities;

import android.content.DialogInterface;

/** Ok on "Request Private Chat": asks the other user again (status 0). */
class PvRequestDialogListener implements DialogInterface.OnClickListener {
    final KastChatActivity activity;

    PvRequestDialogListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendPvRequestMessage(0);
    }
}
