/*
 * Submit-button listener that asks for confirmation before anything is submitted. The yes and no
 * buttons get SubmitConfirmedListener and SubmitCancelledListener, each constructed with this
 * listener, and the alert uses the intro dialog's stored context.
 */
package app.intro.form;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.telbeto.edusports.R;

class SubmitConfirmListener implements View.OnClickListener {
    final IntroFormDialog dialog;

    SubmitConfirmListener(IntroFormDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dialog.context, R.style.MyAlertDialogStyle);
        dialogBuilder.setMessage("Are you sure you want to submit ?");
        dialogBuilder.setPositiveButton(dialog.context.getString(R.string.yes), new SubmitConfirmedListener(this));
        dialogBuilder.setNegativeButton(dialog.context.getString(R.string.no), new SubmitCancelledListener(this));
        dialogBuilder.create().show();
    }
}
