package com.telbeto.edusports.activities;

class RawDataRunnable implements Runnable {
    final DeepLinkHandler holder;

    RawDataRunnable(DeepLinkHandler h) {
        holder = h;
    }

    @Override
    public void run() {
        // Passes the link's rawdata string to the activity's deep-link handling.
        holder.activity.handleDeepLink(holder.linkData.getString("rawdata"));
    }
}
