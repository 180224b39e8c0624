package com.telbeto.edusports.activities;

/** The form page answered a submit with its data (statusText): preview or publish goes on with it. */
class StatusUpdateRunnable implements Runnable {
    final ComposeMessageHolder holder;

    StatusUpdateRunnable(ComposeMessageHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.activity.previewMode || holder.activity.pendingPublish)
            new PreviewKastTask(holder, holder.activity.statusText).run();
    }
}
