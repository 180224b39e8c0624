package com.telbeto.edusports.utils;

import android.content.Context;

import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user descriptor a form page asks for to identify its user to the server: the device,
 * user and profile of the session, with the time it was made. AuthTokenProvider, LinkGenerator
 * and HashGenerator are the same under the names their callers use.
 */
public class UserDataProvider {
    private final NetworkChecker session;

    public UserDataProvider(Context context) {
        session = ((AppState) context.getApplicationContext()).session;
    }

    /** The descriptor as JSON text. */
    public String getData() {
        return describe().toString();
    }

    /** The descriptor for one entry (index) of the page's list. */
    public String getData(int index) {
        try {
            return describe().put("index", index).toString();
        } catch (JSONException e) {
            return getData();
        }
    }

    private JSONObject describe() {
        JSONObject data = new JSONObject();
        try {
            data.put("deviceid", session.deviceId).put("userid", session.currentUserId)
                    .put("name", session.profile.name).put("mobile", session.phoneNumber)
                    .put("ccode", session.profile.countryCode).put("email", session.profile.email)
                    .put("time", session.getCurrentDateTime());
        } catch (JSONException ignored) {
            // only thrown for non-finite numbers
        }
        return data;
    }
}
