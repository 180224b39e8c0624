/*
 * Image editor of the chat media flow: it reports content type 1, titles itself for a shared
 * location or an image, shows the picked media, and on send runs the size check before handing the
 * shared send path a CommentCallback.
 */
package com.telbeto.edusports.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbeto.edusports.R;

import java.io.File;

import app.image.loader.ImageLoader;

/** Shows a picked, photographed or cropped image, or a shared location's map, and sends it. */
public class ChatImageEditorActivity extends ChatMediaEditorActivity {

    @Override
    int contentType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.chat_editor_title)).setText(fromLocation ? "Share location" : "Send image");
        if (fromLocation) ((TextView) findViewById(R.id.chat_editor_info)).setText(latitude + ", " + longitude);
        ImageView image = (ImageView) findViewById(R.id.chat_editor_image);
        image.setVisibility(View.VISIBLE);
        // A content: or file: address is loaded as a Uri and any other non-empty value as a file
        // path, while an empty one leaves the image view blank.
        if (selectedMedia.startsWith("content:") || selectedMedia.startsWith("file:")) {
            ImageLoader.with(this).manager().load(Uri.parse(selectedMedia)).into(image);
        } else if (!selectedMedia.isEmpty()) {
            ImageLoader.with(this).manager().load(new File(selectedMedia)).into(image);
        }
        findViewById(R.id.chat_editor_cancel).setOnClickListener(v -> close(false));
        findViewById(R.id.chat_editor_send).setOnClickListener(v -> {
            if (checkFileSize()) send(new CommentCallback());
        });
    }
}
