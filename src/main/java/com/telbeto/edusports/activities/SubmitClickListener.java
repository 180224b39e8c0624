/*
 * Asks for confirmation before the intro form is submitted. A click builds a fresh yes/no dialog:
 * the yes button submits via ConfirmSubmitListener and the no button dismisses via
 * DismissDialogListener2. Both reach the activity through this listener.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.telbeto.edusports.R;

class SubmitClickListener implements View.OnClickListener {
        final IntroFormActivity activity;

        SubmitClickListener(IntroFormActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {

            AlertDialog.Builder builderF = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
            builderF.setMessage("Are you sure you want to submit ?");

            builderF.setPositiveButton(activity.getString(R.string.yes), new ConfirmSubmitListener(this));

            builderF.setNegativeButton(activity.getString(R.string.no), new DismissDialogListener2(this));

            builderF.create().show();
        }
    }
