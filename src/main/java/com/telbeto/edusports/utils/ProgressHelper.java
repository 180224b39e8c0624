package com.telbeto.edusports.utils;

import android.view.View;

import app.channel.model.ChannelInfo2;
import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;
import app.listener.ProgressCallback;
import app.model.SearchResult;

import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one page of the channel directory from the app server, showing the progress view while
 * the request runs. The directory sections come as grid rows of three channels; searches (see
 * PageLoader) as plain lists. Its subclasses are the same loader under the names their callers use.
 */
public class ProgressHelper {
    static final String SECTIONS_COMMAND = "ChannelGetSpecialChannels", SEARCH_COMMAND = "ChannelSearchChannels";
    /** listtype of the request: 0 = every section, 3 featured, 4 popular, 5 nearby, 6 invited, 7 recent; 1 = all channels. */
    static final int ALL_CHANNELS = 1;
    private MediaUploadTask task;

    public ProgressHelper() {
    }

    /** Page (of 15 channels) of one section, or of every section when listCode is 0; section filters by category. */
    public void load(int page, int listCode, View progress, final ProgressCallback callback, long section) {
        request(SECTIONS_COMMAND, params(page, 15, listCode, section), progress, new Reply() {
            @Override
            void onReply(JSONObject reply) {
                callback.setResults(rows(reply.optJSONArray("popular")), rows(reply.optJSONArray("nearby")),
                        rows(reply.optJSONArray("invited")), rows(reply.optJSONArray("recent")), rows(reply.optJSONArray("featured")));
            }
        });
    }

    public void show(int page, int listCode, View progress, ProgressCallback callback, long section) {
        load(page, listCode, progress, callback, section);
    }

    /** Stops a request still running; its results are dropped. */
    public void cancel() {
        if (task != null) task.cancel(true);
    }

    abstract static class Reply {
        abstract void onReply(JSONObject reply);
    }

    static JSONObject params(int page, int pageSize, int listCode, long categoryId) {
        NetworkChecker session = AppCore.AppState.session;
        JSONObject p = new JSONObject();
        try {
            p.put("deviceid", session.deviceId).put("page", page).put("pagesize", pageSize).put("listtype", listCode)
                    .put("categoryid", categoryId).put("lat", session.latitude).put("long", session.longitude);
        } catch (JSONException ignored) {
            // only thrown for non-finite numbers
        }
        return p;
    }

    /** Sends the command; the reply goes to onReply, and the progress view shows while it runs. */
    void request(String command, JSONObject params, final View progress, final Reply reply) {
        String json;
        try {
            json = new JSONObject().put("_mob_command", command).put("MobParam", params).toString();
        } catch (JSONException e) {
            return;
        }
        if (progress != null) progress.setVisibility(View.VISIBLE);
        task = new MediaUploadTask(progress != null ? progress.getContext() : AppCore.AppState, false, json, null, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(String tag, long done, long total) {
            }

            @Override
            public void onSuccess(String tag, JSONObject body, String text) {
                if (progress != null) progress.setVisibility(View.GONE);
                reply.onReply(body);
            }

            @Override
            public void onFailure(String tag, int status, String error, String body) {
                if (progress != null) progress.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled() {
                if (progress != null) progress.setVisibility(View.GONE);
            }
        });
        task.start();
    }

    /** The channels of a reply list, in order. */
    static ArrayList<ChannelInfo2> channels(JSONArray list) {
        ArrayList<ChannelInfo2> channels = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) continue;
            ChannelInfo2 c = new ChannelInfo2();
            c.id = o.optLong("channelid");
            c.name = o.optString("channelname");
            c.handle = o.optString("channelhandle");
            c.category = o.optString("category");
            c.logoUrl = o.optString("channellogo");
            c.description = o.optString("channeldescription");
            c.subscribed = o.optInt("issub");
            c.type = o.optInt("channeltype");
            c.subscriberCount = o.optInt("subcount");
            c.hideSubscriberCount = o.optInt("hidesubcount");
            c.hasPassword = o.optInt("ispassword");
            c.hasMvr = o.optInt("mvr");
            c.hasApp = o.optInt("hasapp");
            c.hasLocation = o.optInt("islocr");
            c.password = o.optString("pwd");
            c.introText = o.optString("introtext");
            c.introFormId = o.optLong("introformid");
            c.hasIntro = o.optInt("hasintro");
            c.hasGroups = o.optInt("hasgroups");
            c.groupAlias = o.optString("groupalias");
            c.emailRequired = o.optInt("isemailreq");
            channels.add(c);
        }
        return channels;
    }

    /** The channels of a reply list as grid rows of three; the last row may hold fewer. */
    static ArrayList<SearchResult> rows(JSONArray list) {
        ArrayList<SearchResult> rows = new ArrayList<>();
        ArrayList<ChannelInfo2> channels = channels(list);
        for (int i = 0; i < channels.size(); i += 3) {
            SearchResult row = new SearchResult();
            row.first = channels.get(i);
            row.second = i + 1 < channels.size() ? channels.get(i + 1) : null;
            row.third = i + 2 < channels.size() ? channels.get(i + 2) : null;
            rows.add(row);
        }
        return rows;
    }
}
