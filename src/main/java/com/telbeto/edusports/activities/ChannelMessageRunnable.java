/*
 * Captures a message and its sender when built, then on run hands both to onCallReady on the
 * activity reached through the compose-message holder.
 */
package com.telbeto.edusports.activities;

class ChannelMessageRunnable implements Runnable {
    private final ComposeMessageHolder composeMessageHolder;
    private final String message;
    private final String sender;

    ChannelMessageRunnable(ComposeMessageHolder composeMessageHolder, String message, String sender) {
        this.composeMessageHolder = composeMessageHolder;
        this.message = message;
        this.sender = sender;
    }

    @Override
    public void run() {
        // The activity is read from the holder when the runnable runs, not when it is built.
        composeMessageHolder.activity.onCallReady(message, sender);
    }
}
