/*
 * When playback ends, logs it, releases the finished MediaPlayer and then notifies the chat
 * activity that speaking is over.
 */
package com.telbeto.edusports.activities;

import android.media.MediaPlayer;
import android.util.Log;

class ChatBotSpeechCompletionListener implements MediaPlayer.OnCompletionListener{

	final ChatBotActivity activity;

	ChatBotSpeechCompletionListener(ChatBotActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("Media Player", "DONE SPEAKING");
        mp.release();
        activity.onSpeakingFinished();
    }
}
