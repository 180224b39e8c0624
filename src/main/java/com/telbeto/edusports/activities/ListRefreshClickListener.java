package com.telbeto.edusports.activities;

import android.view.View;

class ListRefreshClickListener implements View.OnClickListener {
    final MobileVerificationCallback owner;
    ListRefreshClickListener(MobileVerificationCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Reloads the history of the verification screen when clicked.
        owner.verificationActivity.loadHistory();
    }
}
