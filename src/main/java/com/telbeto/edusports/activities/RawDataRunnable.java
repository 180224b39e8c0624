/*
 * Runnable that passes the rawdata string from the FlashscreenBundleThread's bundle to its
 * flashscreen's handleDeepLink.
 */
package com.telbeto.edusports.activities;

class RawDataRunnable implements Runnable {
    final FlashscreenBundleThread holder;

    RawDataRunnable(FlashscreenBundleThread h) {
        holder = h;
    }

    @Override
    public void run() {
        holder.flashscreen.handleDeepLink(holder.bundle.getString("rawdata"));
    }
}
