/*
 * Captures two strings at construction, so that a later run can hand them unchanged, in order, to
 * onCallReady on the profile callbacks' activity.
 */
package com.telbeto.edusports.activities;

class StringPairRunnable implements Runnable {
    final ProfileCallbacks owner;
    final String s1;
    final String s2;
    StringPairRunnable(ProfileCallbacks owner, String s1, String s2) {
        this.owner = owner;
        this.s1 = s1;
        this.s2 = s2;
    }

    @Override
    public void run() {
        owner.activity.onCallReady(s1, s2);
    }
}
