/*
 * Turns a list of FileEntry objects into document rows. getView picks a Font Awesome icon, shown
 * through Iconify's IconTextView, from the file name's extension, and shows the name with its size
 * and a locale-formatted date. getItemId returns each entry's own index rather than its position.
 */
package com.app.shared.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.shared.models.FileEntry;
import com.joanzapata.iconify.widget.IconTextView;
import com.telbeto.edusports.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Rows of the document browser: type icon, file name, size and date. */
public class DocListAdapter extends BaseAdapter {
    final Activity activity;
    /**
     * Held as given, not copied; each element is cast to FileEntry when it is read.
     */
    final ArrayList files;

    public DocListAdapter(Activity activity, ArrayList files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the entry's index field, so an id belongs to the file rather than to its row
        // position.
        return ((FileEntry) files.get(position)).index;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) row = activity.getLayoutInflater().inflate(R.layout.doc_item, parent, false);
        FileEntry entry = (FileEntry) files.get(position);
        // Lower-cased only for the extension test, so "Report.PDF" gets the PDF icon; any other
        // extension, or none, falls back to the Word icon.
        String name = entry.name.toLowerCase();
        ((IconTextView) row.findViewById(R.id.doc_icon)).setText(name.endsWith(".pdf") ? "{fa-file-pdf-o}"
                : name.endsWith(".xls") || name.endsWith(".xlsx") ? "{fa-file-excel-o}"
                : name.endsWith(".ppt") || name.endsWith(".pptx") ? "{fa-file-powerpoint-o}" : "{fa-file-word-o}");
        ((TextView) row.findViewById(R.id.doc_name)).setText(entry.name);
        ((TextView) row.findViewById(R.id.doc_info)).setText(entry.sizeKb + " KB  "
                + DateFormat.getDateInstance().format(new Date(entry.lastModified)));
        return row;
    }
}
