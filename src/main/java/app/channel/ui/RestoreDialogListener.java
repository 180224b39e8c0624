/*
 * Dialog button handler that passes the Bundle given at construction to the form list fragment's
 * sendMessage, whichever button index it gets.
 */
package app.channel.ui;

import android.content.DialogInterface;
import android.os.Bundle;

class RestoreDialogListener implements DialogInterface.OnClickListener {
    final FormListFragment fragment;
    final Bundle args;

    RestoreDialogListener(FormListFragment fragment, Bundle args) {
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.sendMessage(args);
    }
}
