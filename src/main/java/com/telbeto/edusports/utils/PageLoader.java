package com.telbeto.edusports.utils;

import android.view.View;

import app.channel.listener.ResultsSink;

import org.json.JSONException;
import org.json.JSONObject;

/** One page (of 50) of a channel search by text (query, queryType) or by category (categoryId, null for none). */
public class PageLoader extends ProgressHelper {

    public void load(int page, View progress, String query, int queryType, final ResultsSink sink, Long categoryId) {
        JSONObject params = params(page, 50, 0, categoryId == null ? 0 : categoryId);
        try {
            params.put("query", query == null ? "" : query).put("querytype", queryType);
        } catch (JSONException ignored) {
            // only thrown for non-finite numbers
        }
        request(SEARCH_COMMAND, params, progress, new Reply() {
            @Override
            void onReply(JSONObject reply) {
                sink.addResults(channels(reply.optJSONArray("channels")));
            }
        });
    }
}
