/*
 * Dialog confirm handler that hands control to the role chooser activity's onRoleDialogConfirmed,
 * ignoring which button was pressed.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class UserRoleDialogOkListener implements DialogInterface.OnClickListener {
    final UserAppRoleChooserActivity activity;
    UserRoleDialogOkListener(UserAppRoleChooserActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onRoleDialogConfirmed();
    }
}
