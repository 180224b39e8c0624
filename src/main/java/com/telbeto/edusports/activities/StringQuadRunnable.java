/*
 * Holds four strings captured at construction. When run, it passes them unchanged, in the same
 * order, to postEvent on the activity behind the profile callbacks.
 */
package com.telbeto.edusports.activities;

class StringQuadRunnable implements Runnable {
    final ProfileCallbacks owner;
    final String s1;
    final String s2;
    final String s3;
    final String s4;
    StringQuadRunnable(ProfileCallbacks owner, String s1, String s2, String s3, String s4) {
        this.owner = owner;
        this.s1 = s1;
        this.s2 = s2;
        this.s3 = s3;
        this.s4 = s4;
    }

    @Override
    public void run() {
        owner.activity.postEvent(s1, s2, s3, s4);
    }
}
