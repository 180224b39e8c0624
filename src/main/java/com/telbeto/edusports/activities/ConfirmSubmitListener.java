/*
 * Yes-button handler of the intro form's submit dialog. It submits the form with true and false,
 * where the profile flow passes true twice.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class ConfirmSubmitListener implements DialogInterface.OnClickListener {
            final SubmitClickListener holder;

            ConfirmSubmitListener(SubmitClickListener holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                holder.activity.formView.submit(true, false);
            }
        }
