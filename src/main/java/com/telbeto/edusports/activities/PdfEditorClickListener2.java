package com.telbeto.edusports.activities;

import android.view.View;

import org.json.JSONObject;

class PdfEditorClickListener2 implements View.OnClickListener {
    final PDFEditorActivity activity;

    PdfEditorClickListener2(PDFEditorActivity pDFEditorActivity) {
        activity = pDFEditorActivity;
    }

    /**
     * Finishes with a null result; the cast selects the JSONObject overload of finishWithResult.
     */
    @Override
    public void onClick(View v) {
        activity.finishWithResult((JSONObject)null);
    }
}
