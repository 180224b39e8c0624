/*
 * Turns a tap on a row of the document browser's list into the browser's result. The row's
 * FileEntry path becomes a file Uri, and then the browser closes.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.app.shared.models.FileEntry;

import java.io.File;

/**
 * The picked document goes back to the caller as the result's data Uri.
 */
class DocItemClickListener implements AdapterView.OnItemClickListener {
    final DocBrowserActivity activity;

    DocItemClickListener(DocBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item at the tapped position must be a FileEntry, or this cast throws
        // ClassCastException.
        FileEntry entry = (FileEntry) parent.getItemAtPosition(position);
        activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(entry.path))));
        activity.finish();
    }
}
