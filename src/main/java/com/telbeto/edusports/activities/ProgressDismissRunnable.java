/*
 * Runnable that first reloads the owner's data and then dismisses the owner's progress dialog if
 * it exists and is still showing.
 */
package com.telbeto.edusports.activities;

class ProgressDismissRunnable implements Runnable {
    final ProgressController controller;

    ProgressDismissRunnable(ProgressController controller) {
        super();
        this.controller = controller;
    }

    public void run() {
        this.controller.owner.reloadData();
        if (this.controller.owner.progressDialog != null && this.controller.owner.progressDialog.isShowing()) {
            this.controller.owner.progressDialog.dismiss();
        }

    }
}
