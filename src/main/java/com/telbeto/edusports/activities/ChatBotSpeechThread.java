package com.telbeto.edusports.activities;

import android.media.AudioManager;
import android.util.Log;

import com.amazonaws.services.polly.model.OutputFormat;
import com.amazonaws.services.polly.model.SynthesizeSpeechPresignRequest;

import java.io.IOException;
import java.net.URL;

/**
 * Builds a speech request for the text and streams the result through the activity's MediaPlayer,
 * off the UI thread.
 */
class ChatBotSpeechThread extends Thread {
    final ChatBotActivity activity;
    final String text;

    ChatBotSpeechThread(ChatBotActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            // Voices are compared by their name with a fixed name; if none matches,
            // selectedVoice keeps its earlier value.
            for(int index=0;index<activity.voices.size();index++){
                if(activity.voices.get(index).getName().equals("Raveena")){
                    activity.selectedVoice = activity.voices.get(index);
                    break;
                }
            }
            // Create speech synthesis request.
            SynthesizeSpeechPresignRequest synthesizeSpeechPresignRequest =
                    new SynthesizeSpeechPresignRequest();
            // Set text to synthesize.
            synthesizeSpeechPresignRequest.setText(text);
            // The text is SSML; use the selected voice.
            synthesizeSpeechPresignRequest.setTextType("ssml");
            // The request takes its voice from selectedVoice.
            synthesizeSpeechPresignRequest.setVoiceId(activity.selectedVoice.getId());
            // Set format to MP3.
            synthesizeSpeechPresignRequest.setOutputFormat(OutputFormat.Mp3);

            // Get the presigned URL for synthesized speech audio stream.
            URL presignedSynthesizeSpeechUrl =
                    activity.pollyClient.getPresignedSynthesizeSpeechUrl(synthesizeSpeechPresignRequest);



            Log.i("ChatBotActivity", "Playing speech from presigned URL");

            // Stop any speech that is still playing.
            if (activity.mediaPlayer.isPlaying()) {
                // Any speech still playing is stopped before the player gets a new source.
                activity.mediaPlayer.reset();
            }
            // The synthesized speech plays on the music stream.
            activity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // Set media player's data source to previously obtained URL.
                activity.mediaPlayer.setDataSource(presignedSynthesizeSpeechUrl.toString());
            } catch (IOException e) {
                Log.e("ChatBotActivity", "Unable to set data source for the media player! " +
                        e.getMessage());
                return;
            }

            // Start the playback asynchronously (since the data source is a network stream).
            activity.mediaPlayer.prepareAsync();
        }catch(Exception e){
            Log.e("ChatBotActivity", "Unable to play speech", e);

        }

    }
}
