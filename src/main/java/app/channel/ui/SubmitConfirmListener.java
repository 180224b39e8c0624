/*
 * On confirmation, compresses and submits the form list of the fragment held by the originating
 * SubmitClickListener, with the arguments true and false.
 */
package app.channel.ui;

import android.content.DialogInterface;

class SubmitConfirmListener implements DialogInterface.OnClickListener {
    final SubmitClickListener submitClick;

    SubmitConfirmListener(SubmitClickListener submitClick) { this.submitClick = submitClick; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        submitClick.fragment.formListFragment.compressAndSubmit(true, false);
    }
}
