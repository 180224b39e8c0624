/*
 * Runnable that carries two strings and, when run, passes them in order to applyResult on the
 * preview activity held by the callback.
 */
package com.telbeto.edusports.activities;

class PairCallRunnable implements Runnable {
    final PreviewKastCallback callback;
    final String first;
    final String second;

    PairCallRunnable(PreviewKastCallback callback, String first, String second) {
        super();
        this.callback = callback;
        this.first = first;
        this.second = second;
    }

    public void run() {
        this.callback.previewActivity.applyResult(this.first, this.second);
    }
}
