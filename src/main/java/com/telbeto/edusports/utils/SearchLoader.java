package com.telbeto.edusports.utils;

import android.content.Context;
import android.view.View;

import app.listener.ProgressCallback;

/** ProgressHelper for the directory shown while the search text is blank: every section. */
public class SearchLoader extends ProgressHelper {

    public void load(int page, View progress, Context context, ProgressCallback callback, long section) {
        load(page, 0, progress, callback, section);
    }
}
