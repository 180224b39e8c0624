/*
 * Makes the Back key dismiss the shared progress dialog held statically on ContactFragment rather
 * than the dialog passed to onKey. Back is consumed; every other key returns false so the dialog's
 * default key handling runs.
 */
package app.channel.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyDismissListener implements DialogInterface.OnKeyListener {
	ProgressDialogRunnable dialog;
	BackKeyDismissListener(ProgressDialogRunnable dialog) {
		this.dialog = dialog;
	}
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ContactFragment.progressDialog.dismiss();
            return true;
        }
        return false;
    }
}
