/*
 * No-button handler of the profile submit dialog. It only dismisses the dialog, so the profile
 * form is not submitted.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class ProfileDismissListener implements DialogInterface.OnClickListener {
            final ProfileSubmitClickListener holder;

            ProfileDismissListener(ProfileSubmitClickListener holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }
