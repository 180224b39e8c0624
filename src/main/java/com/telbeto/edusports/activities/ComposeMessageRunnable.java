/*
 * Runnable that turns a message text into a bundle through the compose activity. Depending on the
 * activity's previewRequested flag, it either opens that bundle in the preview screen or sends it.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.os.Bundle;

class ComposeMessageRunnable implements Runnable {
    final ComposeMessageHolder composeHolder;
    final String text;

    ComposeMessageRunnable(ComposeMessageHolder holder, String message) {
        composeHolder = holder;
        text = message;
    }

    public void run() {
        // previewRequested is one-shot: it is cleared after the preview opens, so the next run
        // with the same holder sends instead of previewing.
        if(composeHolder.activity.previewRequested) {
            Bundle bundle = composeHolder.activity.buildBundle(text);
            Intent intent = new Intent(composeHolder.activity.context, PreviewKastActivity.class);
            intent.putExtra("intentparam", bundle);
            composeHolder.activity.startActivity(intent);
            composeHolder.activity.previewRequested = false;
        } else {
            Bundle bundle = composeHolder.activity.buildBundle(text);
            composeHolder.activity.sendBundle(bundle);
        }
    }
}
