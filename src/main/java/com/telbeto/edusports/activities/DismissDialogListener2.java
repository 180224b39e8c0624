/*
 * No-button handler of the intro form's submit dialog. It only dismisses the dialog, so the form
 * stays unsubmitted.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
            final SubmitClickListener holder;

            DismissDialogListener2(SubmitClickListener holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }
