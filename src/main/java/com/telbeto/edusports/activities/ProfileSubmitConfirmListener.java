/*
 * Yes-button handler of the profile submit dialog. It submits the form with both flags true, where
 * the intro form passes true and false.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class ProfileSubmitConfirmListener implements DialogInterface.OnClickListener {
            final ProfileSubmitClickListener holder;

            ProfileSubmitConfirmListener(ProfileSubmitClickListener holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                holder.activity.formView.submit(true, true);
            }
        }
