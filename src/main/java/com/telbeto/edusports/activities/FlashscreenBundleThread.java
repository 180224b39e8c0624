/*
 * Background thread that holds a Flashscreen and a Bundle of extras. When run, it passes itself to
 * a RawDataRunnable posted on the Flashscreen's UI thread.
 */
package com.telbeto.edusports.activities;

import android.os.Bundle;

class FlashscreenBundleThread extends Thread {
    final Bundle bundle;
    final Flashscreen flashscreen;

    FlashscreenBundleThread(Flashscreen screen, Bundle extras) {
        this.flashscreen = screen;
        this.bundle = extras;
    }

    @Override
    public void run() {
        this.flashscreen.runOnUiThread(new RawDataRunnable(this));
    }
}
