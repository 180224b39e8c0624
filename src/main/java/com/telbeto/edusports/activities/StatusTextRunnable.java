package com.telbeto.edusports.activities;

import com.telbeto.edusports.core.basecore.AppCore;

/** The profile form sent its data (kept in the chat state by ProfileCallbacks.setFormData). */
class StatusTextRunnable implements Runnable {
    final ProfileCallbacks callbacks;

    StatusTextRunnable(ProfileCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.onFormData(AppCore.AppState.notifier.chatState.statusText);
    }
}
