package com.telbeto.edusports.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONObject;

import java.io.File;

/**
 * Document editor of a form field (a file picked in DocBrowserActivity): shows the document's
 * name, then uploads it as the image editor does and hands its "url" back to the form.
 */
public class PDFEditorActivity extends ImageEditorActivity {

    @Override
    int mediaType() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = findViewById(R.id.media_editor_play);
        name.setVisibility(View.VISIBLE);
        name.setText(new File(mediaPath).getName());
        findViewById(R.id.media_editor_cancel).setOnClickListener(new PdfEditorClickListener2(this));
        findViewById(R.id.video_editor_send).setOnClickListener(new PdfEditorSubmitListener(this));
    }

    /** Documents over 16 MB are refused. */
    boolean validate() {
        if (new File(mediaPath).length() <= 16777216L) return true;
        AppCore.AppState.core.showToast(getString(R.string.toast_maxsize) + " 16 MB", 1);
        return false;
    }

    public void upload() {
        send(null);
    }

    /** The upload's reply goes back to the form; none gives up. */
    public void finishWithResult(JSONObject reply) {
        if (reply == null) cancel();
        else handleResponse(reply);
    }
}
