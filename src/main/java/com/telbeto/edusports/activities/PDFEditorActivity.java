package com.telbeto.edusports.activities;

import android.os.Bundle;

import org.json.JSONObject;

/** The PDF editor as its other buttons drive it: a reply closes it as sent, none as given up. */
public class PDFEditorActivity extends ChatPDFEditorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(com.telbeto.edusports.R.id.chat_editor_cancel).setOnClickListener(new PdfEditorClickListener2(this));
        findViewById(com.telbeto.edusports.R.id.chat_editor_send).setOnClickListener(new PdfEditorSubmitListener(this));
    }

    public void upload() {
        sendMedia();
    }

    public void finishWithResult(JSONObject reply) {
        close(reply != null);
    }
}
