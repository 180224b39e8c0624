package app.intro.form;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.telbeto.edusports.R;

/**
 * Asks for confirmation before the intro form is submitted. The yes and no handlers each hold a
 * reference back to this listener.
 */
class SubmitConfirmListener implements View.OnClickListener {
    final IntroFormDialog dialog;

    SubmitConfirmListener(IntroFormDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Uses the context stored by the dialog in onAttach.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dialog.context, R.style.MyAlertDialogStyle);
        dialogBuilder.a("Are you sure you want to submit ?");
        dialogBuilder.c(dialog.context.getString(R.string.yes), new SubmitConfirmedListener(this));
        dialogBuilder.a(dialog.context.getString(R.string.no), new SubmitCancelledListener(this));
        dialogBuilder.a().show();
    }
}
