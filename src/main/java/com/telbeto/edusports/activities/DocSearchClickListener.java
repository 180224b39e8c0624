/*
 * Search-button handler. It empties matchedFiles so that each search starts fresh and runs the
 * browser's search. When the query is empty, it shows the full allFiles list in a new adapter.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.app.shared.adapters.DocListAdapter;

class DocSearchClickListener implements View.OnClickListener {
    final DocBrowserActivity browser;

    DocSearchClickListener(DocBrowserActivity browser) {
        super();
        this.browser = browser;
    }

    public void onClick(View view) {
        this.browser.matchedFiles.clear();
        this.browser.search(view);
        if (this.browser.query.equals("")) {
            this.browser.adapter = new DocListAdapter(this.browser.activity, this.browser.allFiles);
            this.browser.fileList.setAdapter(this.browser.adapter);
        }

    }
}
