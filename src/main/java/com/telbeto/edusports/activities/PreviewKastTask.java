/*
 * Builds a kast bundle from the given text, then either opens it on the preview screen or
 * publishes it, depending on the activity's previewMode flag.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.os.Bundle;

class PreviewKastTask implements Runnable {
        final ComposeMessageHolder holder;
        private final String text;

        PreviewKastTask(ComposeMessageHolder holder, String text) {
            this.holder = holder;
            this.text = text;
        }

        @Override
        public void run() {
            // The preview path clears pendingPublish and launches the preview with the bundle
            // under "intentparam". It then resets previewMode, so the next run publishes unless
            // the flag is set again.
            if (holder.activity.previewMode) {
                holder.activity.pendingPublish = false;
                Bundle previewKastBundle = holder.activity.buildKastBundle(text);
                Intent kastLayoutIntent = new Intent(holder.activity.context, PreviewKastActivity.class);
                kastLayoutIntent.putExtra("intentparam", previewKastBundle);
                holder.activity.startActivity(kastLayoutIntent);
                holder.activity.previewMode = false;
            } else {
                holder.activity.publishKast(holder.activity.buildKastBundle(text));
            }
        }
    }
