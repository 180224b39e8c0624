package com.telbeto.edusports.utils;

import android.content.Context;
import android.view.View;

import app.listener.ItemListener;

import org.json.JSONObject;

/** ProgressHelper for the list of all channels, whose pages are appended to the listener. */
public class ChannelProgressHelper extends ProgressHelper {

    public void load(int page, View progress, Context context, final ItemListener listener, long section) {
        request(SECTIONS_COMMAND, params(page, 15, ALL_CHANNELS, section), progress, new Reply() {
            @Override
            void onReply(JSONObject reply) {
                listener.appendItems(rows(reply.optJSONArray("channels")));
            }
        });
    }
}
