/*
 * Runnable that cancels the Toast it was built with when it runs, behaving the same as
 * SubscribeToastCancelRunnable; the SubscribeActivity is kept too.
 */
package com.telbeto.edusports.activities;

import android.widget.Toast;

class SubscribeToastCancelTask implements Runnable {
    final SubscribeActivity activity;

    final Toast toast;

    SubscribeToastCancelTask(SubscribeActivity subscribeActivity, Toast toast1) {
        activity = subscribeActivity;

        toast = toast1;
    }

    @Override
    public void run() {
        toast.cancel();
    }
}
