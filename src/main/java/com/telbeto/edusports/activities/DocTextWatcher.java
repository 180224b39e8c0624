/*
 * Watches the document browser's search field. When the field is emptied, it switches the list
 * back from search results to all files by writing straight into the browser's fields.
 */
package com.telbeto.edusports.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.app.shared.adapters.DocListAdapter;

/**
 * When the search field is emptied, the search ends and every document is listed again.
 */
class DocTextWatcher implements TextWatcher {
    final DocBrowserActivity activity;

    DocTextWatcher(DocBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // This acts only while a search is on. Whitespace-only text such as "  " trims to length 0
        // and counts as empty, so typing text does nothing here.
        if (activity.searching && text.toString().trim().length() == 0) {
            activity.searching = false;
            activity.query = "";
            activity.matchedFiles.clear();
            activity.adapter = new DocListAdapter(activity.activity, activity.allFiles);
            activity.fileList.setAdapter(activity.adapter);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
