/*
 * Refreshes the activity only when canRefresh returns true; otherwise this run does nothing. It
 * reaches the activity through its RefreshScheduler holder.
 */
package com.telbeto.edusports.activities;

class RefreshCheckTask implements Runnable {
        final RefreshScheduler holder;

        RefreshCheckTask(RefreshScheduler holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            if (holder.activity.canRefresh()) {
                holder.activity.refresh();
            }
        }
    }
