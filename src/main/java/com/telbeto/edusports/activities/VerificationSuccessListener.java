/*
 * Success callback for a Play services task that has no result value. The body is empty, so
 * success triggers no action.
 */
package com.telbeto.edusports.activities;

import com.google.android.gms.tasks.OnSuccessListener;

class VerificationSuccessListener implements OnSuccessListener<Void> {

        private final MobileVerification activity;

        VerificationSuccessListener(MobileVerification activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Void aVoid) { }
    }
