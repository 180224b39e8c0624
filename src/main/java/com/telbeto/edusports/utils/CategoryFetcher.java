package com.telbeto.edusports.utils;

import android.content.Context;
import android.view.View;

import app.channel.listener.ResultsSink;

/** PageLoader for the channels of one category. */
public class CategoryFetcher extends PageLoader {

    /**
     * Loads one page through PageLoader.load, passing an empty string, 0, the sink and the
     * category id.
     */
    public void fetch(int page, View progress, Context context, ResultsSink sink, long categoryId) {
        load(page, progress, "", 0, sink, categoryId);
    }
}
