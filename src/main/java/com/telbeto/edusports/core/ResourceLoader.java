package com.telbeto.edusports.core;

import android.content.res.Resources;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;

import org.json.JSONObject;

/** Loads AppSettings from the app's resources and the server settings kept in the preferences. */
public class ResourceLoader {

    public void load(Resources resources) {
        AppSettings.typeLabels = resources.getStringArray(R.array.channel_type_labels);
        AppSettings.apiUrl = AppCore.prefs.getString("api_url", resources.getString(R.string.config_api_url));
        AppSettings.s3Endpoint = AppCore.prefs.getString("s3_endpoint", "");
        String saved = AppCore.prefs.getString("appsettings", null);
        if (saved == null) return;
        try {
            AppSettingsManager.apply(new JSONObject(saved));
        } catch (Exception ignored) {
            // settings that no longer parse keep the defaults
        }
    }
}
