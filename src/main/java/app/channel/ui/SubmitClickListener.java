/*
 * Asks the user to confirm before submitting. A click shows a yes/no alert whose yes button runs
 * SubmitConfirmListener and whose no button only closes it. Both listeners receive this object,
 * and the confirm listener reaches the fragment through its fragment field.
 */
package app.channel.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.telbeto.edusports.R;

class SubmitClickListener implements View.OnClickListener {
    final GenericChannelFragment fragment;

    SubmitClickListener(GenericChannelFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder adb = new AlertDialog.Builder(fragment.getContext(), R.style.MyAlertDialogStyle);
        adb.setMessage("Are you sure you want to submit ?");
        adb.setPositiveButton(fragment.getContext().getString(R.string.yes), new SubmitConfirmListener(this));
        adb.setNegativeButton(fragment.getContext().getString(R.string.no), new DismissDialogListener(this));
        AlertDialog ad = adb.create();
        ad.show();
    }
}
