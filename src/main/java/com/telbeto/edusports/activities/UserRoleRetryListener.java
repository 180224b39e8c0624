/*
 * Restarts the role chooser screen by finishing it and relaunching it with its original intent.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.content.Intent;

class UserRoleRetryListener implements DialogInterface.OnClickListener {
    final UserAppRoleChooserActivity activity;
    UserRoleRetryListener(UserAppRoleChooserActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The intent is read before finish, so the same extras are reused for the new instance.
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }
}
