/*
 * Reads incoming SMS broadcasts. When a message matches the app's verification text, it extracts
 * the code, fills the SMS code field and stores the code in MobileVerification.emptyString.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.telbeto.edusports.R;
import com.telbeto.edusports.views.ExtendedEditText;

class SmsVerificationReceiver extends BroadcastReceiver {

        private final MobileVerification activity;

        SmsVerificationReceiver(MobileVerification activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                try {
                    // Each entry in the "pdus" extra is one raw PDU byte array. A missing extra
                    // makes the loop throw, and the catch turns that into an error toast.
                    Object pdusObj[] = (Object[]) bundle.get("pdus");

                    for (Object aPdusObj : pdusObj) {
                        SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj);

                        String message = currentMessage.getDisplayMessageBody();

                        // Both the prefix and the suffix must appear. The code is whatever remains
                        // after both are removed and the result is trimmed. For example, "Your X
                        // verification code is 1234. Enter this in the X app to enable all of its
                        // features." yields "1234".
                        if (  message.contains("Your " + activity.settings.appName + " verification code is") &&
                                message.contains("Enter this in the " + activity.settings.appName + " app to enable all of its features.")) {
                                String smsCode = message.replace("Your " + activity.settings.appName + " verification code is ", "");
                                smsCode = smsCode.replace(". Enter this in the " + activity.settings.appName + " app to enable all of its features." , "");
                                smsCode = smsCode.trim();

                                ExtendedEditText smsCodeText = activity.findViewById(R.id.a_set_smscode);
                                smsCodeText.setText(smsCode);
                                MobileVerification.emptyString = smsCode;
                        }
                    }

                } catch (Exception e) {
                    activity.settings.showToast(activity.activityContext.getString(R.string.toast_errsmsreading),1);
                }
            }
        }
    }
