/*
 * Treats the cancel button as a back press, so the activity's own onBackPressed handling decides
 * what closing means.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
        final IntroFormActivity activity;

        CancelClickListener(IntroFormActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onBackPressed();
        }
    }
