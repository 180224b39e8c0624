package com.app.shared.models;

import android.content.Context;
import android.content.SharedPreferences;

/** The role the user chose, and the form it still asks for; kept in the app's preferences. */
public class RoleSelection {
    public long roleId, formId;
    public boolean formPending;
    private final SharedPreferences prefs;

    public RoleSelection(Context context) {
        prefs = context.getSharedPreferences("roleSelection", Context.MODE_PRIVATE);
        roleId = prefs.getLong("roleId", 0);
        formId = prefs.getLong("formId", 0);
        formPending = prefs.getBoolean("formPending", false);
    }

    public void save() {
        prefs.edit().putLong("roleId", roleId).putLong("formId", formId).putBoolean("formPending", formPending).apply();
    }
}
