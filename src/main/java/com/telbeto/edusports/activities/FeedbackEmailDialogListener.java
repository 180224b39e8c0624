/*
 * Dialog confirm handler that builds a mailto intent to the configured feedback address, using the
 * trimmed subject and body from the two edit fields, then starts it through a chooser from the
 * settings activity.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.telbeto.edusports.core.basecore.AppSettings;

class FeedbackEmailDialogListener implements DialogInterface.OnClickListener {
    final SettingItemClickListener owner;
    final EditText subjectView;
    final EditText bodyView;
    final Intent[] intents;

    FeedbackEmailDialogListener(SettingItemClickListener owner, EditText subjectView, EditText bodyView, Intent[] intents) {
        this.owner = owner;
        this.subjectView = subjectView;
        this.bodyView = bodyView;
        this.intents = intents;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        String subject = subjectView.getText().toString().trim();
        String body = bodyView.getText().toString().trim();
        // The intent is stored in slot 0 of the passed-in array, replacing any earlier one, rather
        // than in a local variable.
        intents[0] = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppSettings.feedbackEmail));
        intents[0].putExtra(Intent.EXTRA_SUBJECT, subject);
        intents[0].putExtra(Intent.EXTRA_TEXT, body);
        owner.settingActivity.startActivity(Intent.createChooser(intents[0], "Send Feedback"));
    }

}
