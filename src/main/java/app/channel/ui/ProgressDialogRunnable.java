/*
 * Prepares the progress dialog shared through ContactFragment's static field. It creates the
 * dialog only the first time, then sets its message, makes it non-cancelable and attaches the
 * Back-key dismiss listener. It does not show the dialog.
 */
package app.channel.ui;

import android.app.ProgressDialog;

class ProgressDialogRunnable implements Runnable {
	ContactFragment owner;
	ProgressDialogRunnable(ContactFragment owner) {
		this.owner = owner;
	}
    @Override
    public void run() {
    	if (ContactFragment.progressDialog == null) {
        	ContactFragment.progressDialog = new ProgressDialog(owner.context);
        }
        ContactFragment.progressDialog.setMessage("Please wait...");
        // With cancel disabled, Back would leave the dialog open, which is why the key listener
        // below handles Back itself.
        ContactFragment.progressDialog.setCancelable(false);
        ContactFragment.progressDialog.setOnKeyListener(new BackKeyDismissListener(this));
    }
}
