/*
 * Runnable that shows a form's message and title in an alert dialog on the intro form screen,
 * styled with MyAlertDialogStyle; its OK button has no listener, so it only closes the dialog.
 */
package com.telbeto.edusports.activities;

/** A message the form asks to show in a dialog. */
class MessageDialogRunnable implements Runnable {
    final IntroFormCallbacks callbacks;
    final String message, title;

    MessageDialogRunnable(IntroFormCallbacks callbacks, String message, String title) {
        this.callbacks = callbacks;
        this.message = message;
        this.title = title;
    }

    @Override
    public void run() {
        new androidx.appcompat.app.AlertDialog.Builder(callbacks.introFormActivity, com.telbeto.edusports.R.style.MyAlertDialogStyle)
                .setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
