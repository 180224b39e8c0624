/*
 * When run, sends the compose activity's pending text through its message sender, with false as
 * the second argument.
 */
package com.telbeto.edusports.activities;

class ComposeMessageRunnable2 implements Runnable {
    final ComposeMessageHolder owner;
    ComposeMessageRunnable2(ComposeMessageHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.messageSender.send(owner.activity.pendingText, false);
    }
}
