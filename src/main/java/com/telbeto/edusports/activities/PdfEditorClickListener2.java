/*
 * Click handler that closes the PDF editor through finishWithResult without validating or
 * uploading, unlike PdfEditorSubmitListener.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class PdfEditorClickListener2 implements View.OnClickListener {
    final PDFEditorActivity activity;

    PdfEditorClickListener2(PDFEditorActivity pDFEditorActivity) {
        activity = pDFEditorActivity;
    }

    /**
     * Finishes with a null result.
     */
    @Override
    public void onClick(View v) {
        activity.finishWithResult(null);
    }
}
