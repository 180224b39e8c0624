package com.telbeto.edusports.core.basecore;

import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.XmppClient;

/** What has been started in this process; null until then. */
public class AppFlags {
    /** The session once loaded from the preferences (NetworkChecker.restoreSession). */
    public static NetworkChecker session;
    /** The messaging client once started (AppState.initialize). */
    public static XmppClient instance;
}
