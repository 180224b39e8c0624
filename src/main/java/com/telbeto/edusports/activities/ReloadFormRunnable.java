/*
 * Runnable that sets the holder activity's networkError flag, turns its search icon off, then
 * updates the network-error view. The flag is set before the view update runs.
 */
package com.telbeto.edusports.activities;

class ReloadFormRunnable implements Runnable {
    final FormSubmitHolder formSubmitHolder;

    ReloadFormRunnable(FormSubmitHolder holder) {
        formSubmitHolder = holder;
    }

    public void run() {
        formSubmitHolder.activity.networkError = true;
        formSubmitHolder.activity.setSearchIcon(false);
        formSubmitHolder.activity.updateNetworkErrorView();
    }
}
