/*
 * Runs the RequirementsTask flow for a screen, which is given its activity, host fragment, refresh
 * listener and flags for whether mobile number, location and email are required.
 */
package com.telbeto.edusports.utils;

import androidx.fragment.app.Fragment;

import app.channel.listeners.RefreshListener;

import com.telbeto.edusports.activities.base.BaseActivity;

/** RequirementsTask under the name its caller uses. */
public class SettingsOpener extends RequirementsTask {

    public SettingsOpener(BaseActivity activity, boolean mobileRequired, boolean locationRequired, boolean emailRequired,
                          Fragment host, RefreshListener listener) {
        super(activity, mobileRequired, locationRequired, emailRequired, host, listener);
    }

    /**
     * Only calls start, so it has the same preconditions as start.
     */
    public void show() {
        start();
    }
}
