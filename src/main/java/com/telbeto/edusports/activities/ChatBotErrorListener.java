/*
 * Media player error callback that handles nothing itself.
 */
package com.telbeto.edusports.activities;

import android.media.MediaPlayer;

class ChatBotErrorListener implements MediaPlayer.OnErrorListener {
    final ChatBotActivity activity;

    ChatBotErrorListener(ChatBotActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // False marks the error as unhandled, so MediaPlayer goes on to call any completion
        // listener.
        return false;
    }
}
