/*
 * Runnable that marks the compose activity as refreshing, then calls its message loader's load
 * with the arguments true and false.
 */
package com.telbeto.edusports.activities;

class ComposeRefreshRunnable implements Runnable {

    final ComposeMessageHolder listener;

    ComposeRefreshRunnable(ComposeMessageHolder listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.isRefreshing = true;
        listener.activity.messageLoader.load(true,false);
    }
}
