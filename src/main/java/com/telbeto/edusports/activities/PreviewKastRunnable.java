/*
 * Runnable that reloads the preview activity's current kast into its previewer, passing true as
 * the second argument.
 */
package com.telbeto.edusports.activities;

class PreviewKastRunnable implements Runnable {
    final PreviewKastCallback owner;
    PreviewKastRunnable(PreviewKastCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.previewActivity.previewer.load(owner.previewActivity.currentKast, true);
    }
}
