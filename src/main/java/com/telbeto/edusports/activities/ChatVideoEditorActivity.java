/*
 * Video editor: it reports content type 2 and raises the size limit. On send, a file over the
 * limit that is not a content address is compressed first, and the compressed file then goes
 * through the normal size check and send. Anything else is checked and sent directly, and
 * compression progress replaces the file name in the info line.
 */
package com.telbeto.edusports.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.videocompression.VideoCompressor;

/** Sends a picked video; one over 16 MB is compressed first (into files/LK/<ms>.mp4). */
public class ChatVideoEditorActivity extends ChatMediaEditorActivity {

    @Override
    int contentType() {
        return 2;
    }

    @Override
    long maxSize() {
        return 16777216L;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.chat_editor_title)).setText("Send video");
        TextView icon = (TextView) findViewById(R.id.chat_editor_icon);
        icon.setVisibility(View.VISIBLE);
        icon.setText("{fa-video-camera}");
        findViewById(R.id.chat_editor_cancel).setOnClickListener(v -> close(false));
        findViewById(R.id.chat_editor_send).setOnClickListener(v -> {
            // fileSize reads the whole file here and checkFileSize reads it again. A content
            // address over the limit is never compressed, so it fails the check with the size
            // toast, and an unreadable file (-1) gets the error toast.
            if (fileSize() > maxSize() && !selectedMedia.startsWith("content:")) compressAndSend();
            else if (checkFileSize()) send(new CommentCallback());
        });
    }

    void compressAndSend() {
        // Each compression writes a new file named by the current milliseconds, and the LK folder
        // is made before the compressor writes into it.
        final String output = getFilesDir() + "/LK/" + System.currentTimeMillis() + ".mp4";
        new java.io.File(getFilesDir(), "LK").mkdirs();
        findViewById(R.id.chat_editor_send).setEnabled(false);
        VideoCompressor.compress(selectedMedia, output, true, new VideoCompressor.CompressionListener() {
            @Override
            public void onStart() {
                findViewById(R.id.chat_editor_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(float percent) {
                ((TextView) findViewById(R.id.chat_editor_info)).setText("Compressing " + (int) percent + "%");
            }

            @Override
            public void onSuccess() {
                // From here on, the shown name, the size check and the copy all use the compressed
                // file. If it is still over the limit, the check shows its toast and the spinner
                // is hidden.
                selectedMedia = output;
                ((TextView) findViewById(R.id.chat_editor_info)).setText(fileName());
                findViewById(R.id.chat_editor_send).setEnabled(true);
                if (checkFileSize()) send(new CommentCallback());
                else findViewById(R.id.chat_editor_progress).setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                AppCore.AppState.networkChecker.showToast("Video Compression failed", 1);
                findViewById(R.id.chat_editor_progress).setVisibility(View.GONE);
                findViewById(R.id.chat_editor_send).setEnabled(true);
            }
        });
    }
}
