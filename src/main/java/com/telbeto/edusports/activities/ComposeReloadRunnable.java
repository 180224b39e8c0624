package com.telbeto.edusports.activities;

import com.telbeto.edusports.core.ChannelDatabase;

/** Reloads the linked form as now stored. */
class ComposeReloadRunnable implements Runnable {
    final ComposeMessageHolder holder;

    ComposeReloadRunnable(ComposeMessageHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        ComposeMessageActivity activity = holder.activity;
        if (activity.form != null)
            activity.updateForm(new ChannelDatabase(activity).getForm(activity.formServerId, activity.extras.getLong("serverChannelID")));
    }
}
