package com.telbeto.edusports.activities;

class ComposeMessageRunnable2 implements Runnable {
    final com.telbeto.edusports.activities.ComposeMessageListener owner;
    ComposeMessageRunnable2(com.telbeto.edusports.activities.ComposeMessageListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.messageSender.send(owner.activity.pendingText, false);
    }
}
