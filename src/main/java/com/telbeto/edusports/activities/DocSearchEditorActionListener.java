/*
 * Runs the document search when the keyboard's search action fires, clearing old matches first and
 * falling back to the full file list when the query is empty.
 */
package com.telbeto.edusports.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.app.shared.adapters.DocListAdapter;

class DocSearchEditorActionListener implements TextView.OnEditorActionListener {
    final DocBrowserActivity activity;
    DocSearchEditorActionListener(DocBrowserActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.matchedFiles.clear();
            activity.search(v);
            // query is read after search(v) returns; when it equals the empty string, the full
            // file list is shown again.
            if(activity.query.equals("")) {
                activity.adapter = new DocListAdapter(activity.activity, activity.allFiles);
                activity.fileList.setAdapter(activity.adapter);
            }
            return true;
        }
        // Other editor actions return false, so the default handling still runs.
        return false;
    }
}
