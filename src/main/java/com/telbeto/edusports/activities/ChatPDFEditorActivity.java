/*
 * PDF editor: it reports content type 4 and shows a PDF icon instead of an image. Its buttons are
 * handled by separate listener classes that call back into sendMedia and finishWithResult.
 */
package com.telbeto.edusports.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbeto.edusports.R;

/** Sends a picked or shared PDF document. */
public class ChatPDFEditorActivity extends ChatMediaEditorActivity {

    @Override
    int contentType() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.chat_editor_title)).setText("Send document");
        TextView icon = (TextView) findViewById(R.id.chat_editor_icon);
        icon.setVisibility(View.VISIBLE);
        icon.setText("{fa-file-pdf-o}");
        findViewById(R.id.chat_editor_cancel).setOnClickListener(new PdfEditorClickListener(this));
        findViewById(R.id.chat_editor_send).setOnClickListener(new ChatPdfSendClickListener(this));
    }

    /**
     * Public entry for the send listener; the comment path reports to ChatPdfResponseListener
     * rather than CommentCallback.
     */
    public void sendMedia() {
        send(new ChatPdfResponseListener(this));
    }

    public void finishWithResult(boolean sent) {
        close(sent);
    }
}
