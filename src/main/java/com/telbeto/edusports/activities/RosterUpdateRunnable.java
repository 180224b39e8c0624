/*
 * Runnable that keeps a message and title and, when run, shows them in a themed alert dialog over
 * the profile callbacks' activity.
 */
package com.telbeto.edusports.activities;

/** A message the profile form asks to show in a dialog. */
class RosterUpdateRunnable implements Runnable {
    final ProfileCallbacks callbacks;
    final String message, title;

    RosterUpdateRunnable(ProfileCallbacks callbacks, String message, String title) {
        this.callbacks = callbacks;
        this.message = message;
        this.title = title;
    }

    @Override
    public void run() {
        // The OK button has a null listener, so pressing it only closes the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(callbacks.activity, com.telbeto.edusports.R.style.MyAlertDialogStyle)
                .setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
