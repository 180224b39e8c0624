/*
 * Runnable that makes the contact activity reload its entries through loadKasts each time it runs.
 */
package com.telbeto.edusports.activities;

class ContactRefreshRunnable implements Runnable {
    final ContactActivity activity;

    ContactRefreshRunnable(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadKasts();
    }
}
