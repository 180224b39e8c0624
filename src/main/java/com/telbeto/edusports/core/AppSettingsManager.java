package com.telbeto.edusports.core;

import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Keeps the settings the server pushes and applies them to AppSettings. */
public class AppSettingsManager {

    /** Stores the server's app settings and applies them at once. */
    public void applySettings(JSONObject json) {
        AppCore.prefs.edit().putString("appsettings", json.toString()).apply();
        apply(json);
    }

    /** Users whose acknowledgements the server wants (message ACK_USERS). */
    public void saveAckUsers(String json) {
        AppCore.prefs.edit().putString("ackusers", json).apply();
    }

    /** Sets each public AppSettings field that the JSON names; synonyms follow their setting. */
    static void apply(JSONObject json) {
        for (Field f : AppSettings.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || !json.has(f.getName())) continue;
            try {
                Class<?> t = f.getType();
                if (t == int.class) f.setInt(null, json.getInt(f.getName()));
                else if (t == long.class) f.setLong(null, json.getLong(f.getName()));
                else if (t == boolean.class) f.setBoolean(null, json.getBoolean(f.getName()));
                else if (t == String.class) f.set(null, json.getString(f.getName()));
                else if (t == String[].class) {
                    JSONArray a = json.getJSONArray(f.getName());
                    String[] values = new String[a.length()];
                    for (int i = 0; i < values.length; i++) values[i] = a.getString(i);
                    f.set(null, values);
                }
            } catch (Exception ignored) {
                // a value of the wrong type leaves the field as it was
            }
        }
        AppSettings.appMode = AppSettings.uiMode = AppSettings.homeType = AppSettings.userType = AppSettings.appType;
        AppSettings.cabinetMode = AppSettings.launchMode = AppSettings.kastMode = AppSettings.searchMode = AppSettings.homeScreen;
        AppSettings.secureWindow = AppSettings.secureMode = AppSettings.secureScreenFlag = AppSettings.windowFlagMode
                = AppSettings.fullScreen = AppSettings.secureScreen;
    }
}
