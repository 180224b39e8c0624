/*
 * Timer callback that moves the record start onto the UI thread, since a TimerTask runs on the
 * timer's own thread.
 */
package com.telbeto.edusports.activities;

import java.util.TimerTask;

class RecordHoldTask extends TimerTask {
        final KastChatActivity activity;

        RecordHoldTask(KastChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new RecordStartRunnable(this));
        }
    }
