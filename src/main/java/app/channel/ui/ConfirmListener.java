package app.channel.ui;

import android.content.DialogInterface;

import java.io.UnsupportedEncodingException;

/**
 * Yes of the survey's submit confirmation: sends the survey.
 */
class ConfirmListener implements DialogInterface.OnClickListener {
    final ContactFragment fragment;
    final String submitType;

    ConfirmListener(ContactFragment fragment, String submitType) {
        this.fragment = fragment;
        this.submitType = submitType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            fragment.uploadSurvey(submitType);
        } catch (UnsupportedEncodingException ignored) {
            // UTF-8 is always there
        }
    }
}
