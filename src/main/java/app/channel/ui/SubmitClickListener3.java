/*
 * Click handler that asks for confirmation before submitting. Yes is handled by
 * SubmitClickListener and No closes the dialog.
 */
package app.channel.ui;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.telbeto.edusports.R;

class SubmitClickListener3 implements View.OnClickListener {
    final ViewActionHandler fragment;

    SubmitClickListener3(ViewActionHandler viewActionHandler){

        fragment = viewActionHandler;
    }

    @Override
    public void onClick(View v) {

        // The dialog uses the handler's context with the app's alert style.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.MyAlertDialogStyle);
        builder.setMessage("Are you sure you want to submit ?");
        builder.setPositiveButton(fragment.getContext().getString(R.string.yes),
                new SubmitClickListener(this));
        builder.setNegativeButton(fragment.getContext().getString(R.string.no),
                new DismissClickListener(this));
        // Nothing is submitted until the user presses Yes.
        builder.create().show();
    }
}
