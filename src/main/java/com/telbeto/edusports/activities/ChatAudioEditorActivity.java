/*
 * The audio form of ChatMediaEditorActivity: it reports content type 3, sets the editor's title
 * and headphone icon, shows an inline player for file paths, and wires cancel and send to
 * closeEditor and upload.
 */
package com.telbeto.edusports.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.views.AudioPlayer2;

/** Plays a picked or shared audio file for review and sends it. */
public class ChatAudioEditorActivity extends ChatMediaEditorActivity {

    @Override
    int contentType() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.chat_editor_title)).setText("Send audio");
        TextView icon = (TextView) findViewById(R.id.chat_editor_icon);
        icon.setVisibility(View.VISIBLE);
        icon.setText("{fa-headphones}");
        // A player is built only for a non-empty path that does not start with "content:", so a
        // content URI is sent without a preview.
        if (!selectedMedia.isEmpty() && !selectedMedia.startsWith("content:")) {
            View player = findViewById(R.id.chat_editor_audio);
            player.setVisibility(View.VISIBLE);
            new AudioPlayer2(this, player, selectedMedia, kastId);
        }
        findViewById(R.id.chat_editor_cancel).setOnClickListener(new ChatAudioEditorCancelListener(this));
        findViewById(R.id.chat_editor_send).setOnClickListener(new ChatAudioEditorSendListener(this));
    }

    public void upload() {
        // Sending is done by the base class's send, with ChatAudioEditorCallback handling the
        // result.
        send(new ChatAudioEditorCallback(this));
    }

    public void closeEditor(boolean sent) {
        // The shared static player is stopped and released before closing, so playback does not go
        // on after the editor is gone.
        if (AudioPlayer2.activePlayer != null) {
            AudioPlayer2.playerController.stop();
            AudioPlayer2.releasePlayer();
        }
        close(sent);
    }
}
