/*
 * Lets the user browse PDF and office documents found on the device. onCreate styles the toolbar,
 * then loadFiles starts DocScanTask. The task shows a progress dialog and walks external storage
 * (when mounted) and the data directory on a worker thread. On the main thread it then fills
 * allFiles and installs a new DocListAdapter. A search copies matching entries into matchedFiles
 * and swaps in an adapter over that list. Back and the up arrow both finish with result code 26
 * and an empty intent.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.shared.adapters.DocListAdapter;
import com.app.shared.models.FileEntry;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocBrowserActivity extends BaseActivity {
    /**
     * Every scanned document. It is filled in onPostExecute only after the scan ends.
     */
    ArrayList allFiles = new ArrayList();
    DocListAdapter adapter;
    /**
     * Entries whose name contains the query. filterFiles appends to this list, so callers clear it
     * first, as DocSearchClickListener does.
     */
    ArrayList matchedFiles = new ArrayList();
    ListView fileList;
    /**
     * Running id given to each FileEntry and reset to 1 before each scan; for example, three
     * matches get ids 1, 2 and 3.
     */
    int fileIndex = 1;
    Activity activity = this;
    /**
     * A non-empty search sets this to true; while it is false, filterFiles adds nothing.
     */
    public boolean searching = false;
    String query = "";
    /**
     * Kept so that onDestroy can cancel the scan and close its dialog.
     */
    DocScanTask scanTask;

     /**
      * An empty query does nothing. Otherwise the method hides the keyboard, filters allFiles and
      * lists the matches.
      */
     void search(View view) {
        this.query = ((EditText) findViewById(R.id.doc_search_txt)).getText().toString();
        if (!this.query.isEmpty()) {
            this.searching = true;
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
            filterFiles();
            if (this.matchedFiles == null && this.matchedFiles.equals("")) {
                this.adapter = new DocListAdapter(this.activity, this.allFiles);
                this.fileList.setAdapter(this.adapter);
                return;
            }
            // A new adapter over the matches replaces the old one; with no matches, the list shows
            // its empty view.
            this.adapter = new DocListAdapter(this.activity, this.matchedFiles);
            this.fileList.setAdapter(this.adapter);
        }
    }

    /**
     * Sets result code 26 with an empty intent and closes the screen; Back and the up arrow both
     * come here.
     */
    public void finishWithResult() {
        setResult(26, new Intent());
        finish();
    }

    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * cancel(false) does not interrupt a walk that is already running, but AsyncTask then skips
     * onPostExecute. The dialog is dismissed here so that it does not outlive the window.
     */
    protected void onDestroy() {
        if (this.scanTask != null) {
            this.scanTask.cancel(false);
            if (this.scanTask.progressDialog.isShowing()) {
                this.scanTask.progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_browser);
        Toolbar toolbar = (Toolbar) findViewById(R.id.a_doc_browser_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");
        ViewUtils.applyToolbarColor(toolbar);
        ((TextView) findViewById(R.id.a_doc_browser_toolbar_title)).setText(getString(R.string.title_activity_doc_browser));
        ViewUtils.applyTitleColor(findViewById(R.id.a_doc_browser_toolbar_title));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewUtils.applyToolbarOverflowColor(toolbar);
        // These app codes use their own toolbar background
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }
        // loadFiles also binds fileList, which the search code later reuses.
        loadFiles();
        setupListeners();
        // FLAG_SECURE: keep the screen out of screenshots and recents
        if (AppSettings.secureScreen == 1 && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(8192, 8192);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        if (item.getItemId() == 16908332) {
            finishWithResult();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds no menu items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Case-insensitive substring match on each name; for example, the query "Rep" matches
     * "report.PDF". Matches are appended to earlier ones rather than replacing them.
     */
    public void filterFiles() {
        if (this.searching) {
            for (int i = 0; i < this.allFiles.size(); i++) {
                if (((FileEntry) this.allFiles.get(i)).name.toString().toLowerCase().contains(this.query.toLowerCase())) {
                    this.matchedFiles.add(this.allFiles.get(i));
                }
            }
        }
    }

    /**
     * Binds the list and its empty view (16908292 is android.R.id.empty), starts a new scan and
     * sets the item click handler. Calling it again clears allFiles through onPreExecute and scans
     * again.
     */
    public void loadFiles() {
        this.fileList = (ListView) this.activity.findViewById(R.id.a_file_list);
        this.fileList.setEmptyView(findViewById(16908292));
        DocScanTask docScanTask = new DocScanTask();
        this.scanTask = docScanTask;
        // From API 11 the task runs on the thread pool, so it does not queue behind other
        // AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= 11) {
            docScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            docScanTask.execute(new Void[0]);
        }
        this.fileList.setOnItemClickListener(new DocItemClickListener(this));
    }

     /**
      * Colors and rounds the search controls and wires the search button, the clear button, the
      * editor action and a text watcher to their handlers.
      */
     void setupListeners() {
        ViewUtils.applyButtonColor(findViewById(R.id.clearBtn));
        ViewUtils.applyButtonColor(findViewById(R.id.doc_search_btn));
        ViewUtils.applyRoundedBackground(findViewById(R.id.doc_search_view), 10);
        findViewById(R.id.doc_search_btn).setOnClickListener(new DocSearchClickListener(this));
        findViewById(R.id.clearBtn).setOnClickListener(new DocSearchClearListener(this));
        ((EditText) findViewById(R.id.doc_search_txt)).setOnEditorActionListener(new DocSearchEditorActionListener(this));
        ((EditText) findViewById(R.id.doc_search_txt)).addTextChangedListener(new DocTextWatcher(this));
    }

    /**
     * Collects results into its own scannedFiles on the worker thread. Apart from the fileIndex
     * counter, it touches the activity's state only on the main thread, in onPreExecute and
     * onPostExecute.
     */
    private class DocScanTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(DocBrowserActivity.this.activity);
        ArrayList scannedFiles = new ArrayList();

        private DocScanTask() {
        }

        protected Void doInBackground(Void... params) {
            scanStorage();
            return null;
        }

        /**
         * External storage is scanned only when its state is "mounted". The data directory is
         * always scanned.
         */
        public void scanStorage() {
            if (isStorageMounted()) {
                scanDirectory(Environment.getExternalStorageDirectory());
            }
            scanDirectory(Environment.getDataDirectory());
        }

        protected void onPreExecute() {
            DocBrowserActivity.this.allFiles.clear();
            DocBrowserActivity.this.fileIndex = 1;
            this.progressDialog.setMessage(DocBrowserActivity.this.getString(R.string.doc_loading));
            // A cancelable dialog lets the user dismiss it, but the scan keeps running and still
            // fills the list.
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();
            super.onPreExecute();
        }

        public boolean isStorageMounted() {
            return "mounted".equals(Environment.getExternalStorageState());
        }

        // Walks the directory tree and collects office and PDF documents
        public void scanDirectory(File directory) {
            List<String> fileExtensions = Arrays.asList(new String[]{"pdf", "docx", "doc", "xlsx", "xls", "ppt", "pptx"});
            File[] fileDirectory = directory.listFiles();
            // listFiles returns null for an unreadable path or one that is not a directory, and
            // such paths are skipped.
            if (fileDirectory != null) {
                for (int i = 0; i < fileDirectory.length; i++) {
                    if (fileDirectory[i].isDirectory()) {
                        scanDirectory(fileDirectory[i]);
                    } else if (fileExtensions.contains(fileDirectory[i].getName().substring(fileDirectory[i].getName().lastIndexOf(".") + 1))) {
                        // Size is stored in thousands of bytes, truncated to an int; for example,
                        // 2,500 bytes becomes 2.
                        this.scannedFiles.add(new FileEntry(DocBrowserActivity.this.fileIndex, fileDirectory[i].getName(), (int) (fileDirectory[i].length() / 1000), fileDirectory[i].getAbsolutePath(), fileDirectory[i].lastModified()));
                        DocBrowserActivity.this.fileIndex++;
                    }
                }
            }
        }

        /**
         * Runs on the main thread: it appends the scan results to allFiles, replaces the adapter
         * and closes the dialog if it is still showing.
         */
        protected void onPostExecute(Void result) {
            DocBrowserActivity.this.allFiles.addAll(this.scannedFiles);
            DocBrowserActivity.this.adapter = new DocListAdapter(DocBrowserActivity.this.activity, DocBrowserActivity.this.allFiles);
            DocBrowserActivity.this.fileList.setAdapter(DocBrowserActivity.this.adapter);
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
    }
}
