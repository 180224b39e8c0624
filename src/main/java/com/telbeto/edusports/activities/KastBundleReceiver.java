/*
 * Handles a contact-lookup result for KastActivity. It hides the progress dialog first, then stops
 * if no mobileNumber is set. Otherwise it reads the DATA bundle: when isavailable is 1 it shows
 * the contact only if the result is not yet handled and the number matches, else it toasts
 * statustxt. Any exception, such as missing extras or a null number, ends in a generic toast.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telbeto.edusports.core.basecore.AppCore;

class KastBundleReceiver extends BroadcastReceiver {
    final KastActivity activity;

    KastBundleReceiver(KastActivity kastActivity) {
        activity = kastActivity;
    }

    @Override
    public void onReceive(
            Context context,
            Intent intent) {
        try {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.hide();
            }

            if (null == activity.mobileNumber || activity.mobileNumber.isEmpty()) {
                return;
            }

            Bundle bb = intent.getExtras().getBundle("DATA");

            if (bb.getInt("isavailable", 0) == 1) {
                String mobilenumber = bb.getString("cmfp");

                // Only plus signs are stripped: cmfp +123 becomes 123, which must equal
                // activity.mobileNumber exactly.
                mobilenumber = mobilenumber.replace("+", "");

                if (!activity.resultHandled) {
                    if (mobilenumber.equals(activity.mobileNumber)) {
                        activity.showContact(bb);
                    }
                }
            } else {
                AppCore.appState.toaster.showToast(bb.getString("statustxt"), Toast.LENGTH_SHORT);
            }
        } catch (Exception ee) {
            AppCore.appState.toaster.showToast("Something went wrong", Toast.LENGTH_SHORT);
        }
    }
}
