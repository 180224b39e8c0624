/*
 * Dialog button handler that closes the confirm dialog and then rebuilds the sort list held by the
 * owning fragment.
 */
package app.channel.ui;

import android.content.DialogInterface;

class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    final ConfirmFragment owner;

    ConfirmClickListener2(ConfirmFragment confirmFragment){

        owner = confirmFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        // Runs after the dismiss, so the reload happens once the dialog is closed.
        owner.sortFragment.loadSortItems();
    }
}
