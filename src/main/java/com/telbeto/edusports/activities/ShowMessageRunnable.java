/*
 * Runnable that calls showMessage with the stored text on the holder's activity, so the call can
 * be posted and run later.
 */
package com.telbeto.edusports.activities;

class ShowMessageRunnable implements Runnable {
    final String message;
    final FormActivityHolder formHolder;

    ShowMessageRunnable(FormActivityHolder holder, String message1) {
        formHolder = holder;
        message = message1;
    }

    public void run() {
        formHolder.activity.showMessage(message);
    }
}
