package com.telbeto.edusports.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbeto.edusports.core.basecore.AppCore;

/**
 * Onboarding progress: each step letter is stored with its time ("A" first-run data loaded,
 * "B" intro, "C" registration, "D" e-mail, "F" role). The launch router reads it back.
 */
public class AppEventLogger {
    private final SharedPreferences prefs;

    public AppEventLogger(Context context) {
        prefs = context.getSharedPreferences(AppCore.prefsName, Context.MODE_PRIVATE);
    }

    public void logEvent(String step) {
        prefs.edit().putLong("step_" + step, System.currentTimeMillis()).apply();
    }

    public void log(String step) { logEvent(step); }

    /** Counts the starts of the app and keeps the time of the last one. */
    public void logStartup() {
        prefs.edit().putInt("starts", prefs.getInt("starts", 0) + 1).putLong("laststart", System.currentTimeMillis()).apply();
    }

    public boolean has(String step) {
        return prefs.contains("step_" + step);
    }

    /** The device is registered and the registration step is done (or skipped). */
    public boolean isRegistered() {
        return has("A") && has("C");
    }
}
