/*
 * Runnable that cancels the toast it was given at construction, so the toast is dismissed whenever
 * and wherever the runnable is run.
 */
package com.telbeto.edusports.activities;

import android.widget.Toast;

class ChannelToastCancelRunnable implements Runnable {
    private final ChannelViewActivity channelActivity;
    private final Toast toast;

    ChannelToastCancelRunnable(ChannelViewActivity channelActivity, Toast toast) {
        this.channelActivity = channelActivity;
        this.toast = toast;
    }

    @Override
    public void run() {
        toast.cancel();
    }
}
