/*
 * Runnable that, when run, passes its stored message to the preview activity reached through the
 * callback's previewActivity field.
 */
package com.telbeto.edusports.activities;

class DelayedMessageRunnable implements Runnable {
    final PreviewKastCallback owner;
    final String message;
    DelayedMessageRunnable(PreviewKastCallback owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.previewActivity.showMessage(message);
    }
}
