/*
 * Starts playback as soon as the media player reports that its data source is prepared.
 */
package com.telbeto.edusports.activities;

import android.media.MediaPlayer;
import android.util.Log;

class ChatBotPreparedListener implements MediaPlayer.OnPreparedListener {
    final ChatBotActivity activity;

    ChatBotPreparedListener(ChatBotActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("Media Player","STARTNG TO SPEAK SPEAKING");
        // start() needs a prepared player, and this callback is where preparation is known to be
        // done.
        mp.start();
    }
}
