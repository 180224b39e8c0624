/*
 * Submit button for the PDF editor: upload runs only after validate returns true; otherwise the
 * click does nothing further.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class PdfEditorSubmitListener implements View.OnClickListener {
    final PDFEditorActivity activity;

    PdfEditorSubmitListener(PDFEditorActivity pDFEditorActivity) {
        activity = pDFEditorActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.validate()) {
            activity.upload();
        }
    }
}
