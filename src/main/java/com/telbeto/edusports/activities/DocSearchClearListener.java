/*
 * Resets the document browser's search by emptying the search box, clearing the matched list and
 * showing a fresh adapter over all files.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.EditText;

import com.app.shared.adapters.DocListAdapter;

import com.telbeto.edusports.R;

class DocSearchClearListener implements View.OnClickListener {
    final DocBrowserActivity activity;
    DocSearchClearListener(DocBrowserActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        EditText editText = (EditText) (activity.findViewById(R.id.doc_search_txt));
        editText.setText("");
        activity.matchedFiles.clear();
        // A new adapter is built rather than reusing the current one, so the list shows allFiles
        // again instead of the previous matches.
        activity.adapter = new DocListAdapter(activity.activity, activity.allFiles);
        activity.fileList.setAdapter(activity.adapter);
    }
}
