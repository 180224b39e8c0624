package app.channel.network.api;

import org.json.JSONObject;

/**
 * The reply of one API command sent by MediaUploadTask. onStart runs on the thread that starts the
 * task, the others on the UI thread. tag is the command's "_mob_command".
 */
public interface ApiCallback {
    void onStart();

    /** done and total are bytes of the request sent so far. */
    void onProgress(String tag, long done, long total);

    /** reply is the parsed JSON answer (status_value, status_text, success ...), body its text. */
    void onSuccess(String tag, JSONObject reply, String body);

    /** status is the HTTP status, or 0 when no answer came; error tells what went wrong. */
    void onFailure(String tag, int status, String error, String body);

    /** The request was cancelled. */
    void onCancelled();
}
