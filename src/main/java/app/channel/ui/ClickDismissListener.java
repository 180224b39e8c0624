package app.channel.ui;

import android.content.DialogInterface;

/**
 * Forwards any button press on the dialog to the fragment; which button was pressed is ignored.
 */
class ClickDismissListener implements DialogInterface.OnClickListener {

    final ChannelListFragment2 target;

    ClickDismissListener(ChannelListFragment2 f) {
        target = f;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        target.onDialogClick();
    }
}
