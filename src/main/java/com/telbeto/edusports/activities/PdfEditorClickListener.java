/*
 * Click handler that closes the PDF editor by calling finishWithResult with false.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class PdfEditorClickListener implements View.OnClickListener {
    final ChatPDFEditorActivity activity;

    PdfEditorClickListener(ChatPDFEditorActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.finishWithResult(false);
    }
}
