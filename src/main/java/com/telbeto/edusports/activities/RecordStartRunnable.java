package com.telbeto.edusports.activities;

/** The record button was held long enough: recording starts, and the release will stop it. */
class RecordStartRunnable implements Runnable {
    final RecordHoldTask task;

    RecordStartRunnable(RecordHoldTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.recordLocked = true;
        task.activity.startRecording();
    }
}
