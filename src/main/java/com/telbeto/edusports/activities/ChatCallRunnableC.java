/*
 * Wraps a postNotice call on the holder activity's messenger so it can be queued and run later.
 * The three strings are passed on in their stored order.
 */
package com.telbeto.edusports.activities;

class ChatCallRunnableC implements Runnable {
    final String arg1;
    final String arg2;
    final String arg3;
    final ComposeMessageHolder holder;

    ChatCallRunnableC(ComposeMessageHolder holder, String arg1, String arg2, String arg3) {
        this.holder = holder;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    public void run() {
        holder.activity.messenger.postNotice(arg1, arg2, arg3);
    }
}
