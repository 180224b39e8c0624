/*
 * Starts polling only when checkPermission(104) returns true; otherwise this run has no effect.
 */
package com.telbeto.edusports.activities;

class PollTask implements Runnable {
        final ComposeMessageHolder holder;

        PollTask(ComposeMessageHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            if (holder.activity.checkPermission(104)) {
                holder.activity.startPolling();
            }
        }
    }
